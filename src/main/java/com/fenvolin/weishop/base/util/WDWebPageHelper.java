/*
 * Opens web pages through the boostbus page service and decides for each URL whether it opens
 * directly or only after a warning dialog. isSafeUrl does that check. It reduces the host to its
 * registrable domain and matches it against a whitelist taken from config or from SAFE_HOST. It
 * then overrides the result for the jump-transfer and risk-control pages. Other helpers add query
 * parameters in front of a fragment, classify inner-link and external-app schemes, and resolve
 * host addresses in the background into a static cache shared across calls.
 */
package com.fenvolin.weishop.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.design.widget.dialog.TextAlertDialog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.boostbus.api.IBoostbusService;
import com.fenvolin.weishop.boostbus.api.IPageService;
import com.fenvolin.weishop.build.WDBuild;
import com.fenvolin.weishop.library.base.R;
import com.fenvolin.weishop.network.WDHttpUtils;
import com.qualator.framework.Framework;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public class WDWebPageHelper {

    private static Logger logger = LoggerFactory.getLogger("WDWebPageHelper");

    /**
     * Cache from "host#port" to a textual address. Background threads in getIpFromUrl fill it, and
     * later calls to getIpFromUrl read it.
     */
    private static HashMap<String, String> mUrlIPMap = new HashMap<String, String>();


    /*内链前缀*/
    protected final static String[] NATIVE_SCHEMES = new String[]{"kdapp", "kdweidian"};
    /*内链标识*/
    protected final static String[] NATIVE_URL_FLAGS = new String[]{"kdssgtb"};

    /**
     * Page name used for a safe URL when the bundle has no pageName. EXTERNAL_WEB_PAGE is used
     * after the user confirms the warning, whatever pageName the bundle holds.
     */
    private static final String WEB_PAGE = "webView";
    private static final String EXTERNAL_WEB_PAGE = "WebViewExternalPage";

    private static final String KEY_PAGE_NAME = "pageName";
    private static final String KEY_URL = "url";
    /**
     * When this bundle flag is true, the isSafeUrl check is skipped entirely.
     */
    private static final String KEY_SAFE_FLAG = "isExternSafe";


    /**
     * Passed as flags when the caller gives none.
     */
    private static final int INVALID_FLAGS = -1;

    /**
     * Fallback whitelist, used only when the "jump_white_list" config yields no domains. Entries
     * are compared for exact equality with the reduced, lowercased host.
     */
    private static final String[] SAFE_HOST = {
            "fenvolin.com",
            "qualator.com",
            "jalnelix.com",
            "v5.cc"
    };

    public static void openWebPage(final Context context, final Bundle params) {
        // An Activity is swapped for its application context before delegating with INVALID_FLAGS;
        // the overload below repeats the same swap.
        openWebPage(context instanceof Activity ? context.getApplicationContext() : context, params, INVALID_FLAGS);
    }

    /**
     * A null bundle or an empty url is logged, and nothing opens. On the unsafe path the page
     * opens only from the dialog's continue button, with the same params and flags.
     */
    public static void openWebPage(final Context context, final Bundle params, final int flags) {
        if (params == null) {
            logger.e("params should not be null");
            return;
        }
        final String url = params.getString(KEY_URL);
        if (TextUtils.isEmpty(url)) {
            logger.e("params' url should not be null");
            return;
        }
        // Both the direct path and the dialog callback capture this context, so the page service
        // never receives an Activity here.
        final Context newContext = context instanceof Activity ? context.getApplicationContext() : context;
        if (params.getBoolean(KEY_SAFE_FLAG, false) || isSafeUrl(url)) {
            String pageName = params.getString(KEY_PAGE_NAME);
            if (TextUtils.isEmpty(pageName)) {
                pageName = WEB_PAGE;
            }
            ((IBoostbusService) Framework.service("boostbus_service")).openPage(newContext, pageName, params, flags);
        } else {
            // The raw url becomes the dialog title. Cancel has no listener, so declining leaves
            // nothing opened.
            showWarningDialog(url, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((IBoostbusService) Framework.service("boostbus_service")).openPage(newContext, EXTERNAL_WEB_PAGE, params, flags);
                }
            });
        }
    }

    public static void openWebPageForResult(final Activity context, final Bundle params, final int requestCode) {
        openWebPageForResult(context, params, INVALID_FLAGS, requestCode);
    }

    /**
     * Same decision as openWebPage, but the Activity itself is kept and passed to
     * openPageForResult together with requestCode.
     */
    public static void openWebPageForResult(final Activity context, final Bundle params, final int flags, final int requestCode) {
        if (params == null) {
            logger.e("params should not be null");
            return;
        }
        final String url = params.getString(KEY_URL);
        if (TextUtils.isEmpty(url)) {
            logger.e("params' url should not be null");
            return;
        }
        if (params.getBoolean(KEY_SAFE_FLAG, false) || isSafeUrl(url)) {
            String pageName = params.getString(KEY_PAGE_NAME);
            if (TextUtils.isEmpty(pageName)) {
                pageName = WEB_PAGE;
            }
            ((IBoostbusService) Framework.service("boostbus_service")).openPageForResult(context, pageName, params, flags, requestCode);
        } else {
            showWarningDialog(url, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((IBoostbusService) Framework.service("boostbus_service")).openPageForResult(context, EXTERNAL_WEB_PAGE, params, flags, requestCode);
                }
            });
        }
    }

    /**
     * Variant that hands callbackId and callback through to the service on both paths. The
     * Activity is passed unchanged.
     */
    public static void openWebPage(final Activity context, final Bundle params, final String callbackId, final IBoostbusService.JSBridgePageCallback callback) {
        if (params == null) {
            logger.e("params should not be null");
            return;
        }
        final String url = params.getString(KEY_URL);
        if (TextUtils.isEmpty(url)) {
            logger.e("params' url should not be null");
            return;
        }
        if (params.getBoolean(KEY_SAFE_FLAG, false) || isSafeUrl(url)) {
            String pageName = params.getString(KEY_PAGE_NAME);
            if (TextUtils.isEmpty(pageName)) {
                pageName = WEB_PAGE;
            }
            ((IBoostbusService) Framework.service("boostbus_service")).openPage(context, pageName, params, callbackId, callback);
        } else {
            showWarningDialog(url, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((IBoostbusService) Framework.service("boostbus_service")).openPage(context, EXTERNAL_WEB_PAGE, params, callbackId, callback);
                }
            });
        }
    }

    private static void showWarningDialog(String title, DialogInterface.OnClickListener listener) {
        try {
            // The dialog is attached to the top activity reported by page_service, not to the
            // caller's context.
            TextAlertDialog.Builder builder = new TextAlertDialog.Builder(((IPageService) Framework.service("page_service")).getTopActivity())
                    .setTitle(title)
                    .setMessage(R.string.web_warn_load_external_url)
                    .setNegativeButton(R.string.web_cancel_load_url, null)
                    .setPositiveButton(R.string.web_continue_load_url, listener);
            builder.show();
        } catch (Exception e) {
            // Any exception while building or showing the dialog is only logged, so the listener
            // never runs and the page stays closed.
            logger.e("open web page warning dialog exception", e);
        }
    }

    /**
     * 判断链接是否可直接打开，否则需先提示外链警告
     */
    public static boolean isSafeUrl(String url) {
        // Any exception below lands in the outer catch and returns whatever this flag holds at
        // that point. For example, a whitelisted host returns true even if a later config URL
        // fails to parse.
        boolean isSafeUrl = false;
        try {
            // Bridge, weidian and file schemes, and configured app schemes, are accepted without
            // any host check.
            if (url.startsWith("kdbridge://") || url.startsWith("kdweidian://") || url.startsWith("file://") || isJumpOutAppScheme(url)) {
                return true;
            }
            String safeUrl = WDHttpUtils.isNetUrl(url) ? url : "http://" + url;
            String urlHost = new URL(safeUrl).getHost();
            // Keeps the last two labels: "m.shop.example.com" becomes "example.com".
            String[] split = urlHost.split("\\.");
            if (split.length > 2) {
                urlHost = split[split.length - 2] + "." + split[split.length - 1];
            }
            // Two-part suffixes keep three labels: "a.b.com.cn" first reduces to "com.cn", then
            // becomes "b.com.cn".
            if (urlHost.equals("com.cn") || urlHost.equals("net.cn")) {
                if (split.length > 2) {
                    urlHost = split[split.length - 3] + "." + split[split.length - 2] + "." + split[split.length - 1];
                }
            }
            if (!TextUtils.isEmpty(urlHost)) {
                // Only the host is lowercased; whitelist entries are matched as written, so they
                // must already be lowercase.
                urlHost = urlHost.toLowerCase();
            }
            String[] whiteList = null;
            try {
                // The config is expected as a JSON object with a "domain" array. A parse failure,
                // a missing array or an empty array leaves whiteList null.
                String whiteListConfig = AppConfigAgent.getConfigParams(Framework.appContext(), "jump_white_list");
                if (!TextUtils.isEmpty(whiteListConfig)) {
                    JSONObject whiteListObj = JSON.parseObject(whiteListConfig);
                    JSONArray whiteListArray = whiteListObj.getJSONArray("domain");
                    if (whiteListArray != null && whiteListArray.size() > 0) {
                        whiteList = new String[whiteListArray.size()];
                        for (int i = 0; i < whiteListArray.size(); i++) {
                            whiteList[i] = whiteListArray.getString(i);
                        }
                    }
                }
            } catch (Exception e) {
                logger.d("e=" + e + ":message=" + e.getMessage());
            }
            if (whiteList == null || whiteList.length <= 0) {
                whiteList = SAFE_HOST;
            }
            // Exact match only. Subdomains pass only because of the reduction above.
            for (int i = 0; i < whiteList.length; i++) {
                if (urlHost.equals(whiteList[i])) {
                    isSafeUrl = true;
                    break;
                }
            }
            // 风控中转链接，未配置时使用默认地址
            String riskurl = AppConfigAgent.getConfigParams(Framework.appContext(), "risk_control", "url");
            if (TextUtils.isEmpty(riskurl)) {
                riskurl = WDWebPageHelper.get_VSHOP_RISK_JUMP_H5();
            }
            URL riskUrl = new URL(riskurl);
            // Only host plus path is kept, dropping the query, so the check below is a plain
            // substring test on "host/path".
            String riskJumpUrl = riskUrl.getHost() + riskUrl.getPath();

            // 当前页url参数中如果包含此h5url，则认为不需要风控jtl，需要实现小黄条
            String jumpH5Url = AppConfigAgent.getConfigParams(Framework.appContext(), "jump", "jumph5_transfer_page");

            if (TextUtils.isEmpty(jumpH5Url)) {
                jumpH5Url = WDWebPageHelper.get_VSHOP_JUMPH5_WEB();
            }

            URL jumpHostUrl = new URL(jumpH5Url);
            String jumpUrl = jumpHostUrl.getHost() + jumpHostUrl.getPath();
            // Decoding the whole URL exposes an encoded target URL inside a query parameter to the
            // substring checks. Note that url is reassigned here.
            url = URLDecoder.decode(safeUrl);
            // The jump-transfer page wins over everything and returns false even for a whitelisted
            // host. The risk page below only clears the flag.
            if (!TextUtils.isEmpty(jumpUrl) && url.contains(jumpUrl)) {
                return false;
            }

            if (!TextUtils.isEmpty(riskJumpUrl)) {
                if (url.contains(riskJumpUrl)) {
                    isSafeUrl = false;
                }
            }
        } catch (Exception e) {
            logger.d("e=" + e + ":message=" + e.getMessage());
        }
        return isSafeUrl;
    }

    /**
     * 获取中转服务器域名
     */
    public static String get_VSHOP_JUMPH5_WEB() {
        // Transfer page chosen by WDBuild environment: the test value when getEnv equals
        // WD_TEST_ENV ignoring case, otherwise production. isSafeUrl uses it when the
        // "jump"/"jumph5_transfer_page" config is empty.
        String uri = "";
        if (WDBuild.WD_TEST_ENV.equalsIgnoreCase(WDBuild.getEnv())) {
            uri = "http://test.m.qualator.com/pb/jump/p_v3.do";
        } else {
            uri = "https://public.api.qualator.com/pb/jump/p_v3.do";
        }
        return uri;
    }

    /**
     * 获取风控中转链接域名
     */
    public static String get_VSHOP_RISK_JUMP_H5() {
        // Same environment switch for the risk-control page, used when the "risk_control"/"url"
        // config is empty.
        String uri = "";
        if (WDBuild.WD_TEST_ENV.equalsIgnoreCase(WDBuild.getEnv())) {
            uri = "https://thor.daily.qualator.com/vcfront/maskDomain/1.0?query=";
        } else {
            uri = "https://thor.qualator.com/vcfront/maskDomain/1.0?query=";
        }
        return uri;
    }

    /**
     * Adds params to the query while keeping any fragment last. For example, "a.html#top" with
     * "x=1" is stripped to "a.html", becomes "a.html?x=1", then gets "#top" back as
     * "a.html?x=1#top". A null url becomes ""; an empty url or empty params returns the url
     * unchanged.
     */
    public static String addH5Params(String url, String params) {
        if (url == null) {
            url = "";
        }
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(params)) {
            Uri uri = Uri.parse(url);
            String fragment = uri.getFragment();
            url = uri.buildUpon().fragment(null).build().toString();
            if (url.contains("?")) {
                // Avoids a doubled separator when the query already ends with "?" or "&".
                if (url.endsWith("?") || url.endsWith("&")) {
                    url += params;
                } else {
                    url += "&" + params;
                }
            } else {
                url += "?" + params;
            }
            url = Uri.parse(url).buildUpon().fragment(fragment).build().toString();
        }
        return url;
    }

    public static void showDowloadImageError() {
        // Shown with the application context, so the caller's context is not needed.
        WDToastUtils.show(Framework.appContext(), R.string.WDSTR_ERROR_LOAD_IMAGE_FAIL);
    }

    /**
     * Never waits for DNS. It returns the address cached by an earlier call, then starts a new
     * thread that resolves and refreshes the cache. The first call for a host and port therefore
     * returns null. A malformed URL is logged and also returns null.
     */
    public static String getIpFromUrl(String urlString) {
        if (urlString == null) {
            return null;
        }

        String ip = null;
        try {
            URL url = new URL(urlString);
            int port = url.getPort();
            // URL.getPort gives -1 when no port is written, so the protocol default is used. An
            // https URL therefore gets the key "host#443".
            if (port <= 0) {
                port = url.getDefaultPort();
            }
            final int finalPort = port;
            final String finalHost = url.getHost();
            final String finalKey = finalHost + "#" + finalPort;

            if (mUrlIPMap == null) {
                return null;
            }

            if (mUrlIPMap.containsKey(finalKey)) {
                ip = mUrlIPMap.get(finalKey);
            }

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The InetSocketAddress constructor performs the lookup. getAddress is
                        // null when resolution fails, and the cache is left untouched.
                        InetSocketAddress isa = new InetSocketAddress(finalHost, finalPort);
                        InetAddress iAddress = isa.getAddress();
                        if (iAddress == null) {
                            return;
                        }
                        String ip = PrivacyProxyCall.Proxy.getHostAddress(iAddress);
                        mUrlIPMap.put(finalKey, ip);
                    } catch (Exception e) {
                        logger.d("e=" + e + ":message=" + e.getMessage());
                    }
                }
            })).start();
        } catch (Throwable tr) {
            logger.d("e=" + tr + ":" + tr.getMessage());
        }
        return ip;
    }

    /**
     * 判断链接是否为内链跳转
     */
    public static boolean isInnerLinkJumpUrl(String url) {
        // An inner link either starts with a NATIVE_SCHEMES prefix plus "://" or contains a flag
        // followed by "=" anywhere, such as a query parameter.
        if (url == null || url.length() == 0) {
            return false;
        }

        for (String scheme : NATIVE_SCHEMES) {
            if (url.startsWith(scheme + "://")) {
                return true;
            }
        }

        for (String s : NATIVE_URL_FLAGS) {
            if (url.contains(s + "=")) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否为指定app中跳转的
     */
    public static boolean isJumpOutAppScheme(String url) {
        // A comma-separated "system"/"urlScheme" config replaces the built-in list entirely, and
        // its entries are not trimmed. Matching is a case-sensitive prefix check, which is why the
        // defaults list both casings of one scheme.
        String scheme = AppConfigAgent.getConfigParamsByDefault(Framework.appContext(), "", "system", "urlScheme");
        String[] schemes;
        if (!TextUtils.isEmpty(scheme)) {
            schemes = scheme.split(",");
        } else {
            schemes = new String[]{"kdapp", "ishopping2", "iShopping2", "jinribanjia", "dgxc", "weidianbuyer", "alipays", "bytedance"};
        }
        for (int i = 0; i < schemes.length; i++) {
            if (url.startsWith(schemes[i] + "://")) {
                return true;
            }
        }
        return false;
    }
}
