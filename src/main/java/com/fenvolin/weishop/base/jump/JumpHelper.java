/*
 * Routes push payloads and linker URLs to in-app pages. Each entry point turns its input into a
 * string map and passes it to jump. jump waits for bundle init, tries the newer route_data format
 * for pushes, then asks the host and each loaded bundle whose Application implements IJumpParser,
 * in list order, until one returns a JumpInfo. A result opens a page through the boostbus service,
 * runs a service route on the top activity, or starts the app. Unresolved outer linkers and pushes
 * can fall back to startApp, and a push that reaches the end of jump sends a success or fail
 * broadcast.
 */
package com.fenvolin.weishop.base.jump;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.base.util.WDBusinessUtils;
import com.fenvolin.weishop.base.util.WDLoginUtils;
import com.fenvolin.weishop.boostbus.api.IBoostbusService;
import com.fenvolin.weishop.boostbus.api.IPageService;
import com.fenvolin.weishop.framework.SharedStorage;
import com.fenvolin.weishop.hybrid.util.WDBridgeUtil;
import com.fenvolin.weishop.network.WDHttpUtils;
import com.qualator.framework.Framework;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.bundle.Host;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.framework.bundle.Plugin;
import com.qualator.framework.install.HostRuntimeArgs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class JumpHelper {
    private Context mContext;
    private static final Logger logger = LoggerFactory.getLogger("jump");

    /**
     * Only static methods are used; no instance is ever created.
     */
    private JumpHelper() {
    }

    /**
     * 通过云推送携带的参数跳转
     *
     * @param context context
     */
    public static void jumpFromPush(Context context, String pushData) {
        // With null extras, the result broadcast carries no extraParams.
        jumpFromPush(context, pushData, null);
    }

    /**
     * 通过云推送携带的参数跳转
     *
     * @param context context
     */
    public static void jumpFromPush(Context context, String pushData, Bundle extraParams) {
        // Returns before jump is reached, so no success or fail broadcast is sent for an empty
        // payload.
        if (TextUtils.isEmpty(pushData)) {
            return;
        }
        try {
            // Malformed JSON throws here; the catch below logs it, and no broadcast is sent.
            JSONObject dataJson = JSON.parseObject(pushData);
            Map<String, String> params = WDHttpUtils.parseJSONObjToMap(dataJson);
            // 新增route_data字段作为转跳参数
            if (params == null || (TextUtils.isEmpty(params.get("t")) && TextUtils.isEmpty(params.get("route_data")))) {
                // The payload must carry t or route_data. A payload with only route_data gets past
                // this check with a null type.
                logger.e("not specified type or route_data:" + pushData);
                return;
            }
            // The type comes from key t. route_data stays in params, where parseNewPushData and
            // the service branch in jump read it.
            jump(context, params.get("t"), params, JumpFrom.PUSH, extraParams);
        } catch (Exception e) {
            logger.eu("push", "push_exception", "error", e.getMessage());
        }
    }

    public static void jumpFromInnerLinker(Context context, String linkerValue) {
        jumpFromLinker(context, linkerValue, JumpFrom.INNER_LINKER);
    }

    /**
     * @param context     context
     * @param linkerValue 点击外部linker.
     */
    public static void jumpFromOuterLinker(Context context, String linkerValue) {
        // Unlike inner linkers, outer linkers can fall back to startApp when nothing resolves, and
        // they open pages with CLEAR_TOP added.
        jumpFromLinker(context, linkerValue, JumpFrom.OUTER_LINKER);
    }

    /**
     * 获取微店JSBridge扩展命令
     */
    public static JumpInfo convertJSBridgeData(String jsData, Bundle bundle) {
        // wait bundles initialized
        ((HostApplication) HostRuntimeArgs.mApplication).waitForInit();
        // The host comes first and then the loaded bundles, so the host's parser answers before
        // any bundle.
        List<Plugin> plugins = getAllPlugin();
        JumpInfo jumpInfo = null;
        if (!plugins.isEmpty()) {
            // The loop ends at the first non-null result; later parsers are not consulted.
            for (int i = 0; i < plugins.size() && jumpInfo == null; i++) {
                Plugin plugin = plugins.get(i);
                Application application = plugin.getApplication();
                if (application != null && application instanceof IJumpParser) {
                    jumpInfo = ((IJumpParser) application).convertJSBridgeData(jsData, bundle);
                }
            }
        }
        // Null when no parser converts the data.
        return jumpInfo;
    }

    /**
     * 是否支持此转跳
     */
    public static boolean isSupport(String data) {
        // wait bundles initialized
        ((HostApplication) HostRuntimeArgs.mApplication).waitForInit();
        // 判断新跳转命令
        if (((IPageService) Framework.service("page_service")).hasConfig(data)) {
            // A page_service config match answers true before any plugin parser is asked.
            return true;
        }
        // Otherwise the data is supported if any IJumpParser among the plugins accepts it.
        List<Plugin> plugins = getAllPlugin();
        if (!plugins.isEmpty()) {
            for (int i = 0; i < plugins.size(); i++) {
                Plugin plugin = plugins.get(i);
                Application application = plugin.getApplication();
                if (application != null && application instanceof IJumpParser) {
                    if (((IJumpParser) application).isSupport(data)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取所有aliasName
     */
    public static List<String> getAllAliasNames() {
        // wait bundles initialized
        ((HostApplication) HostRuntimeArgs.mApplication).waitForInit();
        // Aliases come only from page_service; plugin parsers add none.
        return ((IPageService) Framework.service("page_service")).getAllAliasNames();
    }

    private static void jumpFromLinker(Context context, String linkerValue, JumpFrom jumpFrom) {
        if (TextUtils.isEmpty(linkerValue)) {
            return;
        }
        // The linker value is read as a URL query, and the page type is taken from its type key.
        Map<String, String> params = WDHttpUtils.parseParamsFromUrlToMap(linkerValue);
        String type = params.get("type");
        if (TextUtils.isEmpty(type) || !isInteger(type)) {
            // This only logs; the call still goes on to jump with the same type.
            logger.e("not specified type:" + linkerValue);
        }
        jump(context, type, params, jumpFrom, null);
    }

    private static void jump(Context context, String type, Map<String, String> params, JumpFrom jumpFrom, Bundle extraParams) {
        // Declared outside the try so that the fallback code after the catches can tell whether
        // any parser resolved the jump.
        JumpInfo jumpInfo = null;
        try {
            // wait bundles initialized
            ((HostApplication) HostRuntimeArgs.mApplication).waitForInit();

            // 先判断是否是新格式的路由跳转
            if (jumpFrom == JumpFrom.PUSH) {
                // Null here means the user is not logged in, route_data did not parse, or the
                // alias is excluded, so the old protocol is tried next.
                jumpInfo = parseNewPushData(type, params);
            }

            // 不是新的路由跳转格式，才去解析原协议格式
            if (jumpInfo == null) {
                // The host sits at index 0, followed by the loaded bundles in their map's value
                // order.
                List<Plugin> plugins = getAllPlugin();
                // 找到优先解析的，如果有，直接执行后续逻辑。
                for (int i = 0; i < plugins.size() && jumpInfo == null; i++) {
                    Plugin plugin = plugins.get(i);
                    Application application = plugin.getApplication();
                    if (application != null && application instanceof IJumpParser) {
                        //可以改变push或linker携带的数据
                        boolean priorProcess = ((IJumpParser) application).process(type, params);
                        // A true from process ends the search with jumpInfo still null, so the
                        // fallback below runs and later parsers are never asked.
                        if (priorProcess) {
                            break;
                        }
                        // process may have changed params before this call. PUSH uses
                        // parsePushData, every other source uses parseLinkerData.
                        jumpInfo = parseJumpInfo((IJumpParser) application, type, params, jumpFrom);
                    }
                }
            }

            if (jumpInfo != null) {
                // The openApp alias starts the app instead of opening a page.
                if ("openApp".equals(jumpInfo.getAliasName())) {
                    startApp();
                } else {
                    String routeData = null;
                    if (params != null) {
                        routeData = params.get("route_data");
                    }

                    // A service module with route_data goes to the bridge on the top activity. If
                    // there is no top activity nothing opens, but jumpInfo is set, so a push still
                    // reports success.
                    if ("service".equals(jumpInfo.getModule()) && !TextUtils.isEmpty(routeData)) {
                        // 转跳服务型收集参数进行转跳
                        Activity topActivity = ((IPageService) Framework.service("page_service")).getTopActivity();
                        if (topActivity != null) {
                            WDBridgeUtil.handleBridgeUrl(topActivity, routeData, null, null);
                        }
                    } else {
                        jumpToPage(context, jumpInfo, jumpFrom);
                    }
                }
            }
        } catch (JumpParamsException e) {
            // Logged with the source's value as a prefix, and jumpInfo is left as it was when the
            // exception was thrown.
            logger.e(jumpFrom.getValue() + " params error", e);
        } catch (Throwable e) {
            // If jumpInfo was already set before the failure, the code below treats the jump as
            // resolved.
            logger.e("Uncaught exception occurred when jump", e);
        }
        boolean jumpFail = false;
        // Only outer linkers and pushes fall back; an unresolved inner linker ends here with
        // nothing opened.
        if (jumpInfo == null && (jumpFrom == JumpFrom.OUTER_LINKER || jumpFrom == JumpFrom.PUSH)) {
            // With no pages open, the app is always started. With exactly one open page whose
            // class name contains WebJumpActivity or PushTransferActivity, it is started too. For
            // example, an unresolved push with three pages open starts nothing, leaves jumpFail
            // false and sends the success broadcast.
            if (((IPageService) Framework.service("page_service")).getOpenedPageNum() > 0) {
                // 如果只有一个WebActivity且没有解析出JumpInfo，则打开App
                if (((IPageService) Framework.service("page_service")).getOpenedPageNum() == 1) {
                    Activity topActivity = ((IPageService) Framework.service("page_service")).getTopActivity();
                    if (topActivity != null && (topActivity.getClass().getName().contains(
                            "WebJumpActivity") || topActivity.getClass().getName().contains(
                            "PushTransferActivity"))) {
                        startApp();
                        jumpFail = true;
                    }
                }
            } else {
                startApp();
                jumpFail = true;
            }
            // 外部linker没有解析出JumpInfo时，也打开App
            if (!jumpFail && jumpFrom == JumpFrom.OUTER_LINKER) {
                startApp();
                // Together with the branches above, this means an unresolved outer linker always
                // ends in startApp.
                jumpFail = true;
            }
        }

        if (jumpFrom == JumpFrom.PUSH) {
            // route_data is reported to the log only when the push failed.
            String routeData = params != null ? params.get("route_data") : "";
            if (jumpFail && !TextUtils.isEmpty(routeData)) {
                logger.eu("base", "NEW-PUSH-UNSUPPORT", "params", routeData);
            }
            Intent intent = new Intent();
            intent.setAction(jumpFail ? "com.fenvolin.weishop.action.PUSH_JUMP_FAIL"
                    : "com.fenvolin.weishop.action.PUSH_JUMP_SUCCESS");
            if (extraParams != null) {
                // Extras given to jumpFromPush are passed through unchanged under the key
                // extraParams.
                intent.putExtra("extraParams", extraParams);
            }
            // Setting the package limits delivery of the broadcast to receivers in this app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    private static void jumpToPage(Context context, JumpInfo jumpInfo, JumpFrom jumpFrom) {
        // Unpacks the alias and parameter bundle that the parser placed in JumpInfo.
        jumpToPage(context, jumpInfo.getAliasName(), jumpInfo.getParams(), jumpFrom);
    }

    private static void jumpToPage(Context context, String aliasName, Bundle params, JumpFrom jumpFrom) {
        logger.d("jumpFrom:" + jumpFrom);
        // 内部linker只使用NEW_TASK，其它来源另加CLEAR_TOP
        if (JumpFrom.INNER_LINKER.getValue().equals(jumpFrom.getValue())) {
            ((IBoostbusService) Framework.service("boostbus_service")).openPage(context, aliasName,
                    params, Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            ((IBoostbusService) Framework.service("boostbus_service")).openPage(context, aliasName,
                    params, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    private static JumpInfo parseJumpInfo(IJumpParser jumpParser, String type, Map<String, String> params, JumpFrom jumpFrom)
            throws JumpParamsException {
        if (jumpFrom == JumpFrom.PUSH) {
            // Pushes pass the raw string type, while linkers below need a numeric one.
            return jumpParser.parsePushData(type, params);
        }
        // A type that is not numeric makes Integer.parseInt throw NumberFormatException, which
        // jump catches as a Throwable.
        return jumpParser.parseLinkerData(Integer.parseInt(type), params);
    }

    /**
     * 解析新转跳命令
     */
    private static JumpInfo parseNewPushData(String type,Map<String,String> params){
        // Reads the account login flag, which is false when it has never been stored.
        boolean isLogin = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getBoolean("sp_key_unit_account_isLogin", false);
        if (!isLogin) {// 云推送的新协议转跳必须在登录的情况下才能生效
            return null;
        }
        if (params == null) {
            return null;
        }
        // The bridge util parses route_data. A null result means the payload uses the old
        // protocol.
        JumpInfo jumpInfo = WDBridgeUtil.parseToJumpInfo(params.get("route_data"));
        if (jumpInfo != null) {
            // 这些页面在云推里不应该通过route_data生效，故在此添加条件跳过。
            String aliasName = jumpInfo.getAliasName();
            // When one of these aliases is excluded, null is returned, and jump then offers the
            // same params to the plugin parsers.
            if ("CRMListPage".equals(aliasName) || "CRMCommentPage".equals(aliasName) || "SRHomePage".equals(aliasName)
                    || "conveniencePopView".equals(aliasName)
                    || "RW_ACUserInfoPage".equals(aliasName)
                    || "RW_ACUserAuthStatusPage".equals(aliasName)) {
                return null;
            }
        } else {
            if (params != null) {// 符合旧的协议需要添加的数据埋点
                logger.du("base", "OLD_PUSH_CALLED", "params", params.toString());
            } else {
                logger.du("base", "OLD_PUSH_CALLED");
            }
        }

        return jumpInfo;
    }

    private static List<Plugin> getAllPlugin() {
        List<Plugin> plugins = new ArrayList<Plugin>();
        // The host is always added first, so the result is never empty.
        plugins.add(Host.getInstance(HostRuntimeArgs.mApplication));
        plugins.addAll(getInstalledBundles());
        return plugins;
    }

    /**
     * Returns an empty list when the manager reports no loaded bundles or a null map.
     */
    private static final List<com.qualator.framework.bundle.Bundle> getInstalledBundles() {
        List<com.qualator.framework.bundle.Bundle> bundles = new ArrayList<com.qualator.framework.bundle.Bundle>();
        Map<String, com.qualator.framework.bundle.Bundle> loadedBundles = BundleManager.getInstance(HostRuntimeArgs.mApplication).getAllLoadedBundles();
        if (null != loadedBundles && loadedBundles.size() > 0) {
            bundles = new ArrayList<com.qualator.framework.bundle.Bundle>(loadedBundles.values());
        }
        return bundles;
    }

    private static void startApp() {
        SharedStorage accountSharedStorage = SharedStorage.getSharedStorage(SharedStorage
                .ModuleName.ACCOUNT);
        SharedStorage shopManagementSharedStorage = SharedStorage.getSharedStorage(SharedStorage.ModuleName.SHOPMANAGEMENT);
        boolean isLogin = accountSharedStorage.getBoolean("sp_key_unit_account_isLogin", false);
        boolean hasShop = shopManagementSharedStorage.getBoolean("sp_key_unit_shop_management_has_shop", false);
        // The home page opens only when both flags are true. For example, a user who is logged in
        // but has no shop is sent to login.
        if (isLogin && hasShop) {
            WDBusinessUtils.jumpHomePage();
        } else {
            WDLoginUtils.login();
        }
    }

    private static boolean isInteger(String value) {
        // Matches an optional sign followed by zero or more digits, so 12, -3, +7 and the empty
        // string all match.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(value).matches();
    }
}
