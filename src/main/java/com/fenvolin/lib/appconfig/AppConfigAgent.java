/*
 * Looks up configuration values by a path of keys. It asks the ConfigCenter singleton first and,
 * only when that returns null, falls back to a JSON document built into the class. On the fallback
 * path, getConfigParamsFromDefault parses getDefaultConfig() once into a static fastjson
 * JSONObject. It then walks that tree with the recursive getValue, one key per nesting level, and
 * turns any miss or thrown exception into the caller's default value. The refresh, listener,
 * version and bulk-config methods hand their calls to ConfigCenter unchanged and never touch the
 * built-in document. The only state the class keeps is the lazily parsed fallback tree, which
 * every fallback lookup shares.
 */
package com.fenvolin.lib.appconfig;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.weishop.configcenter.ConfigCenter;

/**
 * Every member except setConfigChangeListener is static, so most callers use the class name
 * directly. That one method needs an instance, even though it only forwards to the ConfigCenter
 * singleton and keeps nothing of its own.
 */
public class AppConfigAgent {
    /**
     * Shared by every method of the class. It records each switch to the fallback, each fallback
     * lookup, each key getValue fails to find, and lookup failures together with the joined key
     * path and the default being returned.
     */
    private static Logger logger = LoggerFactory.getLogger("WDAppConfigAgent");

    private static final String PREFS_DEFAULT_CONFIG = "qualator_defalut";
    private static final String KEY_DEFAULT_CONFIG = "config";

    /**
     * Lazily built parse of getDefaultConfig(), shared by all fallback lookups. Only the
     * assignment inside getConfigParamsFromDefault writes it, and only after a parse has returned,
     * so it is either null or the tree from the first successful parse. Nothing in the class
     * clears or rebuilds it. Refreshing online config therefore never changes what the fallback
     * answers.
     */
    private static JSONObject mDefaultConfigJSON;

    /**
     * get online/default config
     */
    public static String getConfigParams(Context context, String... keys) {
        // Behaves like getConfigParamsByDefault with "" as the default, so a path found in neither
        // source normally yields an empty string. If the fallback is reached with a null context
        // or null keys, though, the result is null, not "". Callers that compare against "" must
        // also handle null.
        return getConfigParamsByDefault(context, "", keys);
    }

    /**
     * Two-stage lookup: ConfigCenter first, then the built-in JSON. Example with default "20": if
     * ConfigCenter returns null for ("windtrack2","logMaxCount"), the fallback walks the built-in
     * tree and answers "50". For ("windtrack2","missing") the fallback finds nothing and answers
     * "20". The same keys array is handed unchanged to both sources, so the path has to mean the
     * same thing in each.
     */
    public static String getConfigParamsByDefault(Context context, String defaultValue, String... keys) {
        // ConfigCenter receives the same default and keys. Whatever non-null string it hands back
        // is returned without further checks or conversion.
        String paramValue = ConfigCenter.getInstance().getConfigParamsByDefault(context, defaultValue, keys);
        // Only null selects the built-in fallback. An empty string or any other non-null value
        // from ConfigCenter counts as an answer and is returned as it is, even if the built-in
        // document has a different value for the same path.
        if (paramValue == null) {
            // Logged once per lookup that reaches the fallback, so a ConfigCenter that keeps
            // answering null produces one such line for every call.
            logger.w("ConfigCenter get config from default");
            // The fallback substitutes defaultValue itself when the path is missing, the leaf is
            // JSON null or the lookup throws. No further default handling is needed here. It can
            // still return null, for a null context or null keys.
            paramValue = getConfigParamsFromDefault(context, defaultValue, keys);
        }
        // The result is ConfigCenter's non-null value or whatever the fallback produced, including
        // its possible null.
        return paramValue;
    }

    /**
     * Passes the listener straight to the ConfigCenter singleton. This class keeps no reference to
     * it. Whether a second call replaces or adds to the first, and what a null listener does, is
     * left to ConfigCenter.
     */
    public void setConfigChangeListener(ConfigCenter.ConfigChangeListener listener) {
        ConfigCenter.getInstance().setConfigChangeListener(listener);
    }

    /**
     * All five updateOnlineConfig overloads make the identical call
     * ConfigCenter.getInstance().updateConfig(). They behave the same whichever context, marker or
     * isUI value is supplied, so choosing among them does not change what is refreshed.
     */
    public static void updateOnlineConfig(Context context, boolean isUI) {
        // Refreshing affects only ConfigCenter's data. mDefaultConfigJSON is not reset, so the
        // built-in fallback keeps answering from the tree it parsed earlier.
        ConfigCenter.getInstance().updateConfig();
    }

    /**
     * No-argument form, with the same single call to ConfigCenter as the other overloads.
     */
    public static void updateOnlineConfig() {
        ConfigCenter.getInstance().updateConfig();
    }

    /**
     * The marker argument is accepted, but the call below is the same argument-free refresh used
     * by every overload.
     */
    public static void updateOnlineConfig(Context context, AppConfigMarker marker) {
        ConfigCenter.getInstance().updateConfig();
    }

    /**
     * Same refresh as the other overloads; context, marker and isUI do not reach the call.
     */
    public static void updateOnlineConfig(Context context, AppConfigMarker marker, boolean isUI) {
        ConfigCenter.getInstance().updateConfig();
    }

    /**
     * Context-only form, again ending in the same updateConfig() call.
     */
    public static void updateOnlineConfig(Context context) {
        ConfigCenter.getInstance().updateConfig();
    }

    /**
     * Joins the key path with commas for the error report in getConfigParamsFromDefault, so a
     * failed lookup shows its full path on one line.
     */
    private static String convertToStr(String... keys) {
        // Null or empty keys give "" so the error report still has a value. Returning early also
        // keeps the substring below from running on an empty buffer, where buffer.length() - 1
        // would be -1 and substring would throw inside the catch block.
        if (keys == null || keys.length == 0) {
            return "";
        }
        // Local to one call, so nothing else reads the buffer while it is being filled.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < keys.length; i++) {
            // Each key is written with a trailing comma, so when the loop ends the buffer ends
            // with exactly one extra comma. A null element is written as "null,".
            buffer.append(keys[i] + ",");
        }
        // Dropping the last character removes that trailing comma. For keys {"pic","pic_upload"}
        // the buffer holds "pic,pic_upload," (15 characters), and substring(0, 14) gives
        // "pic,pic_upload". A single key "goods" becomes "goods,", then "goods".
        return buffer.toString().substring(0, buffer.length() - 1);
    }

    /**
     * Answers a key path from the built-in document alone and never consults ConfigCenter. Callers
     * can use it directly to bypass online values. Missing paths, JSON null leaves and any
     * exception thrown during parse or lookup all yield defaultValue. Null keys or a null context
     * yield null instead, before any parsing happens.
     */
    public static String getConfigParamsFromDefault(Context context, String defaultValue, String... keys) {
        // Logged on every call, including the early returns for null keys or context.
        logger.i("getConfigParamsFromDefault");
        // Null keys short-circuit before the context check and before any parse. The result is
        // null rather than defaultValue, and nothing is logged beyond the line above.
        if (keys == null) {
            return null;
        }
        // Starts as null so that both a missing key and a JSON null leaf reach the defaultValue
        // substitution after the try block.
        String value = null;
        // The context is never read after this check. It only gates the lookup, and a null one
        // yields null, not defaultValue.
        if (context == null) {
            return null;
        }
        // The parse and the walk sit in one try block, so anything they throw ends in the catch
        // below. That includes malformed built-in JSON and an empty keys array, where keys[0] in
        // getValue is out of bounds.
        try {
            // Lazy one-time parse. Because the field is assigned only after parseObject returns, a
            // parse that throws leaves it null, and the next call parses the full text again.
            // After a successful parse, later calls skip both getDefaultConfig() and the parse.
            if (mDefaultConfigJSON == null) {
                // fastjson builds a JSONObject tree, with nested objects as JSONObject and arrays
                // as JSONArray. Leaves such as the "50" under windtrack2.logMaxCount are strings.
                mDefaultConfigJSON = JSONObject.parseObject(getDefaultConfig());
            }
            // The walk starts at level 0 with the whole key path. getValue signals a missing key
            // by returning null rather than throwing, so misses take the normal path and not the
            // catch.
            value = getValue(mDefaultConfigJSON, 0, keys);
        } catch (Exception e) {
            // printStackTrace writes to standard error. This is separate from the report through
            // logger on the next line.
            e.printStackTrace();
            // The report carries the joined path, for example "windtrack2,logMaxCount", and the
            // default about to be returned, so a failed lookup can be matched to its call site
            // without the stack trace.
            logger.eu("ConfigCenter", "WDAppConfigAgent_Default_error", "failed to get config key", convertToStr(keys), "defaultValue", defaultValue);
            // A thrown lookup never reaches the caller; it is always converted to defaultValue,
            // which may itself be null if the caller passed null.
            value = defaultValue;
        }
        // Covers the misses that do not throw: a key absent at some level, or a present key whose
        // value is JSON null. Both leave value null at this point.
        if (value == null) {
            value = defaultValue;
        }
        // The value is the found leaf as a string, or defaultValue.
        return value;
    }

    // descends one key level per call; the last key yields the value
    private static String getValue(JSONObject objKey, int level, String... keys) {
        // Each call checks only keys[level] in the object it was handed. Walk for
        // ("windtrack2","reportCount","wifi"): level 0 finds windtrack2 and descends, level 1
        // finds reportCount and descends, and level 2 is the last index, so it returns "10". Keys
        // are matched exactly, so a differently cased name is reported as missing.
        if (!objKey.containsKey(keys[level])) {
            // The level is appended with no separator, so ("goods","nope") logs "can't find
            // key[nope]1": key nope missing at depth 1.
            logger.w("can't find key[" + keys[level] + "]" + level);
            // Returning null, not throwing, lets the caller apply defaultValue without going
            // through its catch block and error report.
            return null;
        }
        // A value is read only at the last index. Every earlier key is treated as an object to
        // descend into, so a path can name object members but has no step for indexing into an
        // array.
        if (level == keys.length - 1) {
            Object objValue = objKey.get(keys[level]);
            // String.valueOf keeps string leaves as they are and turns a JSONArray or JSONObject
            // leaf into its JSON text. For example, ("pic","use_webp_domain_list") returns the
            // whole list as one JSON string, and ("windtrack2","applist") returns that object's
            // JSON. A present key mapped to JSON null gives null, which the caller replaces with
            // defaultValue.
            return objValue == null ? null : String.valueOf(objValue);
        }
        // Recursion depth equals the number of keys, one stack frame per level. What getJSONObject
        // returns for a value that is not an object is left to fastjson. Any exception raised
        // there, or by using what it returns, propagates up to the catch in
        // getConfigParamsFromDefault and becomes defaultValue.
        return getValue(objKey.getJSONObject(keys[level]), level + 1, keys);
    }

    /**
     * Like the bulk-config methods below, this reads only from ConfigCenter and never consults the
     * built-in JSON, so there is no fallback when ConfigCenter has nothing.
     */
    public static long getStaticVersion() {
        // Returned as ConfigCenter reports it, with no conversion or caching here.
        return ConfigCenter.getInstance().getStaticVersion();
    }

    /**
     * Same pass-through pattern as getStaticVersion, for the AB-test side of ConfigCenter.
     */
    public static long getAbTestVersion() {
        // Each call asks the singleton again. Nothing is stored in this class between calls.
        return ConfigCenter.getInstance().getAbTestVersion();
    }

    /**
     * String form of the static configuration as ConfigCenter produces it. The context is
     * forwarded unchanged, and the built-in defaults are not merged in.
     */
    public static String getAllStaticConfigInString(Context context) {
        // Whatever ConfigCenter returns, including null, goes to the caller as is.
        return ConfigCenter.getInstance().getAllStaticConfigInString(context);
    }

    /**
     * Returns the object ConfigCenter hands back. This class does not copy it, so a caller that
     * modifies the result is modifying whatever ConfigCenter returned.
     */
    public static JSONObject getAllStaticConfig(Context context) {
        // Unlike getConfigParamsByDefault, this bulk read has no path into mDefaultConfigJSON, so
        // the built-in sections never appear in it.
        return ConfigCenter.getInstance().getAllStaticConfig(context);
    }

    /**
     * String form of the AB-test configuration, forwarded from ConfigCenter with the given context
     * and no fallback.
     */
    public static String getAllAbTestConfigInString(Context context) {
        // Single delegation; there is no logging or exception handling on this path.
        return ConfigCenter.getInstance().getAllAbTestConfigInString(context);
    }

    /**
     * Object form of the AB-test configuration. As with getAllStaticConfig, the returned
     * JSONObject is passed through without copying.
     */
    public static JSONObject getAllAbTestConfig(Context context) {
        // Any exception from ConfigCenter is not caught here and reaches the caller, unlike
        // failures in the built-in lookup.
        return ConfigCenter.getInstance().getAllAbTestConfig(context);
    }

    /**
     * Supplies the built-in fallback document that getConfigParamsFromDefault parses into
     * mDefaultConfigJSON. It must stay valid JSON with an object at the top level. A syntax error
     * makes every fallback lookup throw and return its defaultValue, and because the cache is
     * filled only on success, the text is reparsed on each such call. Once a parse succeeds, this
     * method is not called again by the fallback path.
     */
    public static String getDefaultConfig() {
        // Java escapes nest here: \\\" in the source becomes \" in the JSON text, so entries such
        // as share_config_goods_add_success.shares and the weexPages values are strings that
        // themselves contain JSON and need a second parse after lookup. A \\n in the source
        // likewise becomes a JSON newline escape inside the parsed value. Lookups name a path from
        // a top-level section downward, for example ("pic","pic_upload_precision","width") gives
        // "2560". Renaming or moving a key changes which lookups succeed and which fall back to
        // their defaultValue.
        return "{\n" +
                "    \"windtrack2\": {\n" +
                "        \"sdkSwitch\": \"1\",\n" +
                "        \"logMaxCount\": \"50\",\n" +
                "        \"minIntervalSeconds\": \"30\",\n" +
                "        \"applist\": {\n" +
                "            \"salt\": \"SALT_PLACEHOLDER\",\n" +
                "            \"enable\": \"1\",\n" +
                "            \"maxSize\": \"500\",\n" +
                "            \"during\": \"604800000\"\n" +
                "        },\n" +
                "        \"reportCount\": {\n" +
                "            \"wifi\": \"10\",\n" +
                "            \"mobile\": \"10\"\n" +
                "        },\n" +
                "        \"sampleRate\": [\n" +
                "            {\n" +
                "                \"eventId\": \"3103\",\n" +
                "                \"rateOfFailed\": \"100\",\n" +
                "                \"rateOfSuccess\": \"10\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"eventId\": \"9999\",\n" +
                "                \"rateOfFailed\": \"100\",\n" +
                "                \"rateOfSuccess\": \"100\"\n" +
                "            }\n" +
                "        ]\n" +
                "    },\n" +
                "    \"goods\": {\n" +
                "        \"switch_list\": {\n" +
                "            \"video_dynamic\": \"true\"\n" +
                "        },\n" +
                "        \"item_ziti\": {\n" +
                "            \"switch\": \"1\"\n" +
                "        },\n" +
                "        \"item_hide\": {\n" +
                "            \"switch\": \"0\"\n" +
                "        },\n" +
                "        \"goods_points_tip\": {\n" +
                "            \"count\": \"3\",\n" +
                "            \"tip\": \"微积分下单已取消首单限制\",\n" +
                "            \"switch\": \"1\"\n" +
                "        },\n" +
                "        \"item_promotion\": [\n" +
                "            {\n" +
                "                \"button\": \"设佣金\",\n" +
                "                \"img\": \"https://si.pics.example/img-25a60000016ade773df60a219248-unadjust_156_156.png\",\n" +
                "                \"description\": \"别人分享你的商品成单后，按你设置的分佣比例付佣金。\",\n" +
                "                \"id\": \"yjtg\",\n" +
                "                \"title\": \"付佣金让别人帮你推广\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"button\": \"去找客户\",\n" +
                "                \"img\": \"https://si.pics.example/img-651c0000016ade73b4650a219248-unadjust_156_156.png\",\n" +
                "                \"description\": \"为这个商品精准推广，买家蹭蹭涨。\",\n" +
                "                \"title\": \"60元起，获得100个客户\",\n" +
                "                \"url\": \"https://h5.mall.example/m/category-promotion/?wfr=itemcompleted#/quickCreate\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"button\": \"去发布\",\n" +
                "                \"img\": \"https://si.pics.example/img-082e0000016e3b0a00a40a219248-unadjust_234_234.png\",\n" +
                "                \"description\": \"发视频动态，快速涨粉500+↑\",\n" +
                "                \"title\": \"0元免费为新商品引流\",\n" +
                "                \"url\": \"https://h5.mall.example/m/mall/attention-add.html#/index/main\"\n" +
                "            }\n" +
                "        ],\n" +
                "        \"item_limit_buy\": {\n" +
                "            \"help_url\": \"https://vmspub.mall.example/gaia/29626/7a285f91.html\",\n" +
                "            \"switch\": \"1\"\n" +
                "        },\n" +
                "        \"item_guide\": {\n" +
                "            \"video_guide\": \"上传视频有机会登上云铺APP首页\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"pic\": {\n" +
                "        \"pic_upload_split\": \"https://upload.mall.example/image\",\n" +
                "        \"use_webp_download_type\": \"0\",\n" +
                "        \"pic_gif_upload\": \"https://media.api.mall.example/upload/v2/direct?scope=wddecorate&fileType=image\",\n" +
                "        \"private_domain_list\": [\n" +
                "            \"private.mall.example\"\n" +
                "        ],\n" +
                "        \"use_webp_upload_type\": \"0\",\n" +
                "        \"pic_upload_split_size\": \"102400\",\n" +
                "        \"pic_upload_precision\": {\n" +
                "            \"w_android\": \"2560\",\n" +
                "            \"precision_android\": \"90\",\n" +
                "            \"precision\": \"90\",\n" +
                "            \"width\": \"2560\",\n" +
                "            \"h_android\": \"1080\",\n" +
                "            \"height\": \"1080\"\n" +
                "        },\n" +
                "        \"pic_upload\": \"https://upload.mall.example/image\",\n" +
                "        \"download_image_domain\": \"https://si.pics.example\",\n" +
                "        \"use_webp_domain_list\": [\n" +
                "            \"wd.pics.example\",\n" +
                "            \"si.pics.example\",\n" +
                "            \"img.pics.example\",\n" +
                "            \"sa.pics.example\",\n" +
                "            \"wd-test.pics.example\",\n" +
                "            \"img-test.pics.example\"\n" +
                "        ]\n" +
                "    },\n" +
                "    \"setting\": {\n" +
                "        \"shop\": {\n" +
                "            \"list\": [\n" +
                "                {\n" +
                "                    \"subList\": [\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"店铺资料\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"2001\",\n" +
                "                            \"showSubAccount\": \"1\",\n" +
                "                            \"jumpUrl\": \"kdbridge://mall.example?module=page&identifier=SMSetShopPage&param=%7B%7D&bridgeParam=%7B%22action%22%3A%22call%22%2C%22callbackID%22%3A%221571990798322%22%7D\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"店长资料\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"2002\",\n" +
                "                            \"showSubAccount\": \"1\",\n" +
                "                            \"jumpUrl\": \"kdbridge://mall.example?module=page&identifier=SMSetOwnerPage&param=%7B%7D&bridgeParam=%7B%22action%22%3A%22call%22%2C%22callbackID%22%3A%221571990837780%22%7D\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                }\n" +
                "            ]\n" +
                "        },\n" +
                "        \"about\": {\n" +
                "            \"list\": [\n" +
                "                {\n" +
                "                    \"subList\": [\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"云铺介绍\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"3001\",\n" +
                "                            \"showSubAccount\": \"1\",\n" +
                "                            \"jumpUrl\": \"https://mall.example/p5/app/pages/aboutUS/index.php\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"企业资质\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"3002\",\n" +
                "                            \"showSubAccount\": \"1\",\n" +
                "                            \"jumpUrl\": \"https://vmspub.mall.example/gaia/33023/b542b633.html\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"检查升级\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"3003\",\n" +
                "                            \"showSubAccount\": \"1\",\n" +
                "                            \"jumpUrl\": \"\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"求评价\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"3004\",\n" +
                "                            \"showSubAccount\": \"1\",\n" +
                "                            \"jumpUrl\": \"\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                }\n" +
                "            ]\n" +
                "        },\n" +
                "        \"home\": {\n" +
                "            \"list\": [\n" +
                "                {\n" +
                "                    \"subList\": [\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"账号管理\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"1001\",\n" +
                "                            \"showSubAccount\": \"0\",\n" +
                "                            \"jumpUrl\": \"kdbridge://mall.example?module=page&identifier=SettingAccountPage&param=%7B%7D&bridgeParam=%7B%22action%22%3A%22call%22%2C%22callbackID%22%3A%221571992299730%22%7D\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"店铺设置\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"1002\",\n" +
                "                            \"showSubAccount\": \"1\",\n" +
                "                            \"jumpUrl\": \"kdbridge://mall.example?module=page&identifier=SettingShopPage&param=%7B%7D&bridgeParam=%7B%22action%22%3A%22call%22%2C%22callbackID%22%3A%221571992299730%22%7D\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"交易设置\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"1003\",\n" +
                "                            \"showSubAccount\": \"1\",\n" +
                "                            \"jumpUrl\": \"kdbridge://mall.example?module=page&identifier=SMSetDealPage&param=%7B%7D&bridgeParam=%7B%22action%22%3A%22call%22%2C%22callbackID%22%3A%221571992380117%22%7D\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"聊天设置\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"1004\",\n" +
                "                            \"showSubAccount\": \"0\",\n" +
                "                            \"jumpUrl\": \"\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"新消息通知\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"1005\",\n" +
                "                            \"showSubAccount\": \"0\",\n" +
                "                            \"jumpUrl\": \"kdbridge://mall.example?module=page&identifier=NCSettingPage&param=%7B%7D&bridgeParam=%7B%22action%22%3A%22call%22%2C%22callbackID%22%3A%221571992380117%22%7D\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"subList\": [\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"帮助与客服\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"1006\",\n" +
                "                            \"showSubAccount\": \"1\",\n" +
                "                            \"jumpUrl\": \"https://h5.mall.example/m/help-center/index.html\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"规则中心\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"1007\",\n" +
                "                            \"showSubAccount\": \"1\",\n" +
                "                            \"jumpUrl\": \"https://h5.mall.example/m/appeal-center/index.html#/index\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"subList\": [\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"店铺迁移\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"1008\",\n" +
                "                            \"showSubAccount\": \"0\",\n" +
                "                            \"jumpUrl\": \"\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"云铺网页版\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"1009\",\n" +
                "                            \"showSubAccount\": \"1\",\n" +
                "                            \"jumpUrl\": \"https://mall.example/p5/app/pages/pc/index.php\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"云铺小助手\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"1011\",\n" +
                "                            \"showSubAccount\": \"1\",\n" +
                "                            \"jumpUrl\": \"\"\n" +
                "                        },\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"淘宝搬家助手\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"1012\",\n" +
                "                            \"showSubAccount\": \"0\",\n" +
                "                            \"jumpUrl\": \"https://h5.mall.example/m/service-market/serviceDetail.html?app_key=APP_KEY_PLACEHOLDER#/\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                },\n" +
                "                {\n" +
                "                    \"subList\": [\n" +
                "                        {\n" +
                "                            \"leftTitle\": \"关于云铺\",\n" +
                "                            \"rightTitle\": \"\",\n" +
                "                            \"id\": \"1013\",\n" +
                "                            \"showSubAccount\": \"1\",\n" +
                "                            \"jumpUrl\": \"kdbridge://mall.example?module=page&identifier=SettingAboutPage&param=%7B%7D&bridgeParam=%7B%22action%22%3A%22call%22%2C%22callbackID%22%3A%221571992299730%22%7D\"\n" +
                "                        }\n" +
                "                    ]\n" +
                "                }\n" +
                "            ]\n" +
                "        }\n" +
                "    },\n" +
                "    \"share_config_goods_add_success\": {\n" +
                "        \"layout\": \"0\",\n" +
                "        \"shares\": \"[{\\\"layout\\\":\\\"0\\\",\\\"subTitle\\\":\\\"其它分享方式(链接、图文)\\\",\\\"title\\\":\\\"\\\",\\\"des\\\":\\\"\\\",\\\"items\\\":[{\\\"iconName\\\":\\\"1\\\",\\\"iconUrl\\\":\\\"\\\",\\\"shareItemId\\\":\\\"\\\",\\\"title\\\":\\\"微信\\\",\\\"type\\\":\\\"weChat\\\"},{\\\"iconName\\\":\\\"3\\\",\\\"iconUrl\\\":\\\"\\\",\\\"shareItemId\\\":\\\"\\\",\\\"title\\\":\\\"微信朋友圈\\\",\\\"type\\\":\\\"weChatMoment\\\"},{\\\"iconName\\\":\\\"12\\\",\\\"iconUrl\\\":\\\"\\\",\\\"shareItemId\\\":\\\"\\\",\\\"title\\\":\\\"多图分享\\\",\\\"type\\\":\\\"multiPics\\\"},{\\\"iconName\\\":\\\"10\\\",\\\"iconUrl\\\":\\\"\\\",\\\"shareItemId\\\":\\\"\\\",\\\"title\\\":\\\"店铺动态\\\",\\\"type\\\":\\\"buyerDynamic\\\"}]}]\"\n" +
                "    },\n" +
                "    \"feedback\": {\n" +
                "        \"feedbackUrl\": \"https://h5.mall.example/m/help-center/onlineService.html\",\n" +
                "        \"feedbackTip\": \"\"\n" +
                "    },\n" +
                "    \"guide_video_url\": {},\n" +
                "    \"router\": {\n" +
                "        \"GMEditDetailPage\": \"\",\n" +
                "        \"ACUserCredentInfoPage\": \"http://h5.mall.example/m/credentials-certify/index.html\",\n" +
                "        \"GMFXEditDetailPage\": \"\",\n" +
                "        \"SettingHomePage\": \"kdbridge://mall.example?module=page&identifier=SettingHomePage&param=%7B%7D&bridgeParam=%7B%22action%22%3A%22call%22%2C%22callbackID%22%3A%221571983599518%22%7D\",\n" +
                "        \"ACUserCredentCommitPage\": \"http://h5.mall.example/m/credentials-certify/index.html\"\n" +
                "    },\n" +
                "    \"func_limit\": {\n" +
                "        \"rich_text_num\": \"5\",\n" +
                "        \"dairy_module_num\": \"200\",\n" +
                "        \"item_detail_module_num\": \"100\",\n" +
                "        \"dairy_title_len\": \"64\",\n" +
                "        \"video_module_num\": \"3\"\n" +
                "    },\n" +
                "    \"qualator_shop_prove\": {\n" +
                "        \"title\": \"云铺开店证明\",\n" +
                "        \"url\": \"https://h5.mall.example/m/shop-prove/index.html\"\n" +
                "    },\n" +
                "    \"gif_size\": {\n" +
                "        \"msg\": \"gif图不能超过5M\",\n" +
                "        \"max_size\": \"5\"\n" +
                "    },\n" +
                "    \"crm_switch\": {},\n" +
                "    \"jump\": {\n" +
                "        \"jumph5_transfer_page\": \"https://public.api.mall.example/pb/jump/p_v3.do\"\n" +
                "    },\n" +
                "    \"order\": {\n" +
                "        \"role\": {\n" +
                "            \"is_show_sf_help\": \"true\"\n" +
                "        },\n" +
                "        \"resource\": {\n" +
                "            \"sf_intro_ad_img\": \"https://si.pics.example/img-7a500000016d489f0e530a2166a4-unadjust_100_32.png\"\n" +
                "        },\n" +
                "        \"url\": {\n" +
                "            \"sf_help_url\": \"kdbridge://mall.example?module=page&identifier=QiYuServicePage&param=%7B%7D&bridgeParam=%7B%22action%22%3A%22call%22%2C%22callbackID%22%3A%221574399756930%22%7D\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"org_pages\": {},\n" +
                "    \"image_size_table\": {\n" +
                "        \"fileInfos\": []\n" +
                "    },\n" +
                "    \"closed_quickbuy\": {},\n" +
                "    \"im\": {\n" +
                "        \"im_report_center_url\": \"https://h5.mall.example/m/report-center/index.html#/?businessId=5&\",\n" +
                "        \"agentGroupInfo\": {\n" +
                "            \"goodsSourceUrl\": \"https://h5.mall.example/m/fxseller/recruit-index.html?wfr=fxim190329\",\n" +
                "            \"dynamicStateUrl\": \"https://h5.mall.example/m/message/messages.html?wfr=fxim190329\"\n" +
                "        },\n" +
                "        \"subAccount\": {\n" +
                "            \"settingsWitch\": \"1\"\n" +
                "        },\n" +
                "        \"healthyCheck\": {\n" +
                "            \"healthyCheckTipTitle\": \"\",\n" +
                "            \"healthyCheckTipUrl\": \"\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"risk_control\": {\n" +
                "        \"url\": \"https://thor.mall.example/vcfront/maskDomain/1.0?query=\"\n" +
                "    },\n" +
                "    \"multipic_share\": {\n" +
                "        \"saveByUser\": \"1\",\n" +
                "        \"teamIds\": [\n" +
                "            \"27463\",\n" +
                "            \"10501\"\n" +
                "        ]\n" +
                "    },\n" +
                "    \"push\": {},\n" +
                "    \"sessionid_interval\": {\n" +
                "        \"interval\": \"60\"\n" +
                "    },\n" +
                "    \"flutter\": {\n" +
                "        \"flutterSettingPage\": {\n" +
                "            \"switch\": \"false\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"system\": {\n" +
                "        \"wxFsDesc\": \"1\",\n" +
                "        \"goods_title_check_info\": {\n" +
                "            \"title_check_guide\": \"上线标题体检新功能，26万商家在线操作，快速提升商品曝光量！\",\n" +
                "            \"title_check_url\": \"https://h5.mall.example/m/title-hint/index.html\",\n" +
                "            \"title_check_switch\": \"1\",\n" +
                "            \"guide_show_count\": \"3\"\n" +
                "        },\n" +
                "        \"sealoff_status_check_interval\": \"120\",\n" +
                "        \"diary_advertise_switch\": \"0\",\n" +
                "        \"noTaskTitle\": \"把心意，做进生意里\",\n" +
                "        \"x5Switch\": \"0\",\n" +
                "        \"reversionRateToday\": \"1\",\n" +
                "        \"wenjuan_switch\": \"0\",\n" +
                "        \"user_type_update_switch\": \"1\",\n" +
                "        \"urlScheme\": \"kdapp,ishopping2,iShopping2,jinribanjia,dgxc,weidianbuyer,alipays,bytedance\",\n" +
                "        \"fahongbaoSwitch\": \"1\",\n" +
                "        \"sellerOrderSwitch\": \"1\",\n" +
                "        \"privacy\": {\n" +
                "            \"cancel_button\": \"不同意\",\n" +
                "            \"last_update\": \"2018-04-10 17:36:43\",\n" +
                "            \"ok_button\": \"同意\",\n" +
                "            \"cancel_desc\": \"你需要同意《云铺平台隐私声明》才可继续使用本软件\",\n" +
                "            \"url\": \"https://mall.example/p5/app/pages/aboutUS/intro.html\"\n" +
                "        },\n" +
                "        \"buyTemplateSwitch\": \"1\",\n" +
                "        \"goods_share_weex\": \"true\",\n" +
                "        \"realnameSwitch\": \"1\",\n" +
                "        \"client_certify_mode\": \"1\",\n" +
                "        \"foreground_service\": \"1\",\n" +
                "        \"video_risk_info\": {\n" +
                "            \"inReview\": {\n" +
                "                \"detail\": \"视频上传成功，我们会加速审核\\n审核通过后该视频将展示给买家\",\n" +
                "                \"title\": \"审核中\"\n" +
                "            },\n" +
                "            \"rejected\": {\n" +
                "                \"buttonTitle\": \"《云铺平台视频管理规范》\",\n" +
                "                \"detail\": \"视频含违规内容，请更换后重新上传\\n规则详见\",\n" +
                "                \"title\": \"审核失败\",\n" +
                "                \"url\": \"kdbridge://mall.example/?module=page&identifier=webView&param=%7B%22url%22%3A%22https%3A%2F%2Fvmspub.mall.example%2Fgaia%2F18243%2F77b87d3c.html%22%7D&bridgeParam=%7B%22action%22%3A%22call%22%7D\"\n" +
                "            }\n" +
                "        },\n" +
                "        \"customerService\": {\n" +
                "            \"crashString\": [\n" +
                "                \"com.qiyukf\"\n" +
                "            ],\n" +
                "            \"degradeSection\": \"\",\n" +
                "            \"excludeCrashString\": [\n" +
                "                \"com.fenvolin.weishop\",\n" +
                "                \"com.jalnelix.android\"\n" +
                "            ]\n" +
                "        },\n" +
                "        \"permissionCluSwitch\": \"1\"\n" +
                "    },\n" +
                "    \"weex\": {\n" +
                "        \"weexPages\": {\n" +
                "            \"LAHomePage\": \"{\\\"h5Url\\\":\\\"h5.daily.mall.example/m/weex-seller-home/LAHomePage.html\\\",\\\"pageAlias\\\":\\\"LAHomePage\\\",\\\"degradeEnable\\\":false,\\\"wxMD5\\\":\\\"b5b5e220f25c7e67a3d52d23edcbabbe\\\",\\\"wxUrl\\\":\\\"m/weex-seller-home\\\"}\",\n" +
                "            \"ShopManagement\": \"\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"guid\": {\n" +
                "        \"value\": \"90355cf266b01d38c3f485a9a75ec611\"\n" +
                "    },\n" +
                "    \"questionnaire\": {\n" +
                "        \"register_questionnaire\": \"https://h5.mall.example/m/business-model/\",\n" +
                "        \"register_questionnaire_title\": \"选择你的经营模式\"\n" +
                "    },\n" +
                "    \"scanCodeData\": {\n" +
                "        \"functions\": [\n" +
                "            {\n" +
                "                \"jumpJSBUrl\": \"kdbridge%3a%2f%2fmall.example%2f%3fmodule%3dpage%26identifier%3dwebView%26param%3d%257b%2522url%2522%253a%2522https%253a%252f%252fi.mall.example%252fverification%252fcode.php%2522%257d\",\n" +
                "                \"imageUrl\": \"https://si.pics.example/hz_img_384400000165130f9b030a028841_120_120_unadjust.png\",\n" +
                "                \"id\": \"1\",\n" +
                "                \"title\": \"手动输入\"\n" +
                "            }\n" +
                "        ]\n" +
                "    },\n" +
                "    \"income_settings\": {\n" +
                "        \"tab_guide\": {\n" +
                "            \"icon\": \"https://si.pics.example/img-22f10000016947b0369f0a216239-unadjust_48_48.png\"\n" +
                "        },\n" +
                "        \"home_tips\": {\n" +
                "            \"id\": \"100\",\n" +
                "            \"action_count\": \"99\",\n" +
                "            \"title\": \"关于调整交易手续费的公告\",\n" +
                "            \"url\": \"https://k.mall.example/NbufG5JA\"\n" +
                "        },\n" +
                "        \"deposit\": {\n" +
                "            \"enable\": \"true\",\n" +
                "            \"title\": \"保证金\",\n" +
                "            \"url\": \"https://h5.mall.example/m/deposit-system/index.html\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"skin\": {\n" +
                "        \"skinConfig\": {\n" +
                "            \"resourceUrl\": \"\",\n" +
                "            \"effectiveVersion\": \"\",\n" +
                "            \"md5\": \"\",\n" +
                "            \"effectiveTimeMs\": \"\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"zeus_start_rate\": {\n" +
                "        \"value\": \"5\"\n" +
                "    },\n" +
                "    \"video\": {\n" +
                "        \"default\": {\n" +
                "            \"subAccountFlag\": \"0\",\n" +
                "            \"minSelectTime\": \"2\",\n" +
                "            \"maxSelectTime\": \"180\",\n" +
                "            \"subAccountTip\": \"该功能暂未对子账号开放\",\n" +
                "            \"maxClipTime\": \"60\",\n" +
                "            \"minClipTime\": \"2\",\n" +
                "            \"minRecordTime\": \"2\",\n" +
                "            \"maxRecordTime\": \"60\"\n" +
                "        },\n" +
                "        \"goods\": {\n" +
                "            \"minSelectTime\": \"2\",\n" +
                "            \"maxSelectTime\": \"180\",\n" +
                "            \"maxClipTime\": \"60\",\n" +
                "            \"minRecordTime\": \"2\",\n" +
                "            \"minClipTime\": \"2\",\n" +
                "            \"maxRecordTime\": \"60\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"h5\": {\n" +
                "        \"url\": {\n" +
                "            \"store_delivery_url\": \"https://mall.example/shop-image/store-delivery.php#/\",\n" +
                "            \"red_packet_record\": \"https://mall.example/user/red-packet/user-redpackets.php?type=send\",\n" +
                "            \"delivery_region_url\": \"https://h5.mall.example/m/delivery-region/index.html\",\n" +
                "            \"moveTaobaoUrl\": \"https://h5.mall.example/m/service-market/index.html\",\n" +
                "            \"assureTransactionAgreementUrl\": \"https://vmspub.mall.example/gaia/20249/852571b9.html\",\n" +
                "            \"coupons_list\": \"https://i.mall.example/seller/coupons.php\",\n" +
                "            \"order_faq\": \"https://k.mall.example/lvfXXs-D\",\n" +
                "            \"item_risk_url\": \"https://h5.mall.example/m/appeal-center/index.html#/list\",\n" +
                "            \"productReturnUrl\": \"https://vmspub.mall.example/gaia/3879/973c7263.html?wfr=v3_AAAAAAAAFLg_c_isapp&isapp=1\",\n" +
                "            \"light_faq\": \"https://k.mall.example/LaCko021\",\n" +
                "            \"shop_mini_program_question\": \"https://vmspub.mall.example/gaia/20008/97cb7bbc.html?spider_token=e92c&wfr=v3_AAAAAAAAN84_c\",\n" +
                "            \"user_type_update_url\": \"https://h5.mall.example/m/shop-certify/index.html\",\n" +
                "            \"shop_miniapp_qrcode_url\": \"https://pbj.mall.example/H5/editor.php?from=wxShop&cate=3000&channel=mp\",\n" +
                "            \"member_setting\": \"https://mall.example/promot/index.php#/member/\",\n" +
                "            \"material_center\": \"https://vmspub.mall.example/gaia/15460/23998f52.html\",\n" +
                "            \"shop_delivery_region_url\": \"https://h5.mall.example/m/delivery-region/index.html\",\n" +
                "            \"aboutus\": \"https://mall.example/p5/app/pages/aboutUS/index.php\",\n" +
                "            \"member_certify_url\": \"https://mall.example/pay/member/member-certify.html?essentials=twoParam\",\n" +
                "            \"seller_order\": \"https://h5.mall.example/m/seller-order/\",\n" +
                "            \"bjsm_url\": \"https://vmspub.mall.example/gaia/29002/69a55c4f.html\",\n" +
                "            \"say_9tuhaibao\": \"https://pbj.mall.example/H5/editor.php?from=htks&isGroup=1&commentIds=&tids=3275,3275,3275,3275,3275,3275,3275,3275,3275\",\n" +
                "            \"buy_template_url\": \"https://mall.example/shop-image/order-template.php#/index/shop\",\n" +
                "            \"income_faq\": \"https://k.mall.example/p=uECt9N\",\n" +
                "            \"my_bank_url\": \"https://mall.example/pay/member/my-bank.html\",\n" +
                "            \"reportJumpUrl\": \"https://vmspub.mall.example/gaia/6146/318e6e7f.html\",\n" +
                "            \"direct_pay_condition\": \"https://mall.example/info_center/item.html?notice_id=855\",\n" +
                "            \"shopowner_card\": \"https://mall.example/p5/app/pages/card/index.php\",\n" +
                "            \"wd_rule\": \"\",\n" +
                "            \"certify_url\": \"http://h5.mall.example/m/credentials-certify/index.html\",\n" +
                "            \"weijifen_help\": \"https://k.mall.example/ASrpRdb9\",\n" +
                "            \"smsMarketing\": \"https://h5.mall.example/m/message-service/index.html?wfr=noorderdaifahuo\",\n" +
                "            \"market_management_url\": \"https://mall.example/promotion/index.php\",\n" +
                "            \"shop_activity\": \"https://mall.example/promotion/shop_activity/index.php\",\n" +
                "            \"shop_faq\": \"https://k.mall.example/jskv2ifQ\",\n" +
                "            \"supplier_faq\": \"https://mall.example/diyPage/index.php?id=91294\",\n" +
                "            \"weijifen_sign\": \"https://vmspub.mall.example/gaia/14201/b20bc1b6.html\",\n" +
                "            \"special_industry_url\": \"https://mall.example/p5/industry-qualification-audit/index.php\",\n" +
                "            \"seller_rate\": \"https://vmspub.mall.example/gaia/8091/a1200cdb.html\",\n" +
                "            \"repurchase_lavel\": \"https://mall.example/p5/app/pages/repurchase/index.php\",\n" +
                "            \"buyer_download_url\": \"http://a.app.qq.com/o/simple.jsp?pkgname=com.fenvolin.qualator.buyer&ckey=CKEY_PLACEHOLDER\",\n" +
                "            \"manual_withdraw_faq\": \"https://vmspub.mall.example/gaia/9414/41afaf9a.html\",\n" +
                "            \"goods_source_url\": \"https://h5.mall.example/m/message/messages.html?wfr=fxim190329\",\n" +
                "            \"credential_status_url\": \"https://mall.example/pay/member/credential-status.html\",\n" +
                "            \"item_pic_center\": \"https://mall.example/p5/decorate/pages/template/material-library.php?cid=560&tab=mine&edit=1\",\n" +
                "            \"shop_trend\": \"https://h5.mall.example/m/mall/shop-feed.html\",\n" +
                "            \"integrity_url\": \"https://mall.example/vas-h5/integrity/cxlm.html\",\n" +
                "            \"paiban\": \"https://pbj.mall.example/H5/?platform=wdapp\",\n" +
                "            \"item_share_help\": \"https://mall.example/info_center/item.html?notice_id=747\",\n" +
                "            \"goods_qrcode_share_url\": \"https://pbj.mall.example/H5/editor.php?from=qrcode&cate=2000\",\n" +
                "            \"daily_recom\": \"https://mall.example/p5/diary/pages/diary-record.php\",\n" +
                "            \"distribution_url\": \"https://h5.mall.example/m/fxdaka/index.html?wfr=goods\",\n" +
                "            \"djgz\": \"https://vmspub.mall.example/gaia/29594/ead3dfe6.html\",\n" +
                "            \"reversion_rate_url\": \"https://h5.mall.example/m/seller-message/index.html#/message\",\n" +
                "            \"seller_logo_default\": \"https://si.pics.example/vshop-seller-logo-new-default.jpg\",\n" +
                "            \"qjdz_url\": \"https://mall.example/user/aftersale/refund/address/list.php?source=app\",\n" +
                "            \"earnest_money\": \"https://vmspub.mall.example/gaia/13164/6789e918.html\",\n" +
                "            \"shop_unblock\": \"https://sso.mall.example/login/silence_shop.html#/\",\n" +
                "            \"red_bag_detail\": \"https://i.mall.example/jifen/list.php\",\n" +
                "            \"tuiguang_help\": \"https://k.mall.example/lqSpAMby\",\n" +
                "            \"groupon_url\": \"https://i.mall.example/seller/groupon.php?isApp=true&appName=mallapp\",\n" +
                "            \"supplier_url\": \"https://fxh5.mall.example/supplier/index.html\",\n" +
                "            \"weixin_group_guide\": \"https://vmspub.mall.example/gaia/20929/73a35d2a.html\",\n" +
                "            \"pc_enter\": \"https://mall.example/p5/app/pages/pc/index.php\",\n" +
                "            \"advanced_func_url\": \"\",\n" +
                "            \"bbsUrl\": \"https://h5.mall.example/m/new-marketing/index.html\",\n" +
                "            \"direct_pay_faq\": \"https://mall.example/diyPage/index.php?id=91293\",\n" +
                "            \"shop_decorate\": \"https://mall.example/decoration/index/market.html#/\",\n" +
                "            \"newbie_help\": \"https://h5.mall.example/m/help-center/index.html\",\n" +
                "            \"wd_guarantee\": \"https://h5.mall.example/m/wd-guarantee/index.html\",\n" +
                "            \"rules_center\": \"https://h5.mall.example/m/appeal-center/index.html#/index\",\n" +
                "            \"weijifen_rule\": \"https://k.mall.example/ASrpRdb9\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"test1\": {},\n" +
                "    \"content\": {\n" +
                "        \"tips\": {\n" +
                "            \"item_tip\": \"此商品由于未通过资质备案，执行下架处罚，通过资质认证后将恢复上架\",\n" +
                "            \"prohibitive_tip\": \"该商品因含有违反《云铺禁售商品管理规范》的内容，已执行下架不可编辑、不可上架处罚，如商品不属于禁售范畴可发起申诉\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"mini_app\": {\n" +
                "        \"mini_app_pic_highlight\": \"https://si.pics.example/img-0a250000016e1bc8abf60a211587-unadjust_702_1143.png\",\n" +
                "        \"mini_app_pic_charge\": \"https://si.pics.example/img-0d7b00000169e5ff50b20a20b7b9-unadjust_702_452.png\"\n" +
                "    },\n" +
                "    \"income_graph_tab\": {},\n" +
                "    \"search\": {\n" +
                "        \"search_dark\": {\n" +
                "            \"last_update\": \"2019-04-22 14:10:58\",\n" +
                "            \"name\": \"11.11玩法解读\",\n" +
                "            \"tag\": \"\",\n" +
                "            \"url\": \"kdbridge://mall.example/?module=page&identifier=webView&param=%7B%22url%22%3A%22https%3A%2F%2Fvmspub.mall.example%2Fgaia%2F31961%2F46fda15f.html%3Fwfr%3Dvmsid_31961_1570679028940%22%7D&bridgeParam=%7B%22action%22%3A%22call%22%7D\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"test123\": {\n" +
                "        \"5464\": \"76766\",\n" +
                "        \"对方的\": \"公布公告\"\n" +
                "    },\n" +
                "    \"jump_white_list\": {\n" +
                "        \"domain\": [\n" +
                "            \"alpha.example\",\n" +
                "            \"mall.example\",\n" +
                "            \"beta.example\",\n" +
                "            \"gamma.example\",\n" +
                "            \"delta.example\",\n" +
                "            \"epsilon.example\",\n" +
                "            \"zeta.example\"\n" +
                "        ]\n" +
                "    },\n" +
                "    \"route_table\": {\n" +
                "        \"fileInfos\": [\n" +
                "            {\n" +
                "                \"max_sdk_version\": \"45\",\n" +
                "                \"min_version\": \"8.8.8\",\n" +
                "                \"max_version\": \"9.9.9\",\n" +
                "                \"white_list\": [],\n" +
                "                \"route_version\": \"2.0.0\",\n" +
                "                \"native\": [\n" +
                "                    {\n" +
                "                        \"value\": {\n" +
                "                            \"functionName\": \"\"\n" +
                "                        },\n" +
                "                        \"key\": \"\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"service\": [\n" +
                "                    {\n" +
                "                        \"value\": {\n" +
                "                            \"params\": \"\",\n" +
                "                            \"serviceName\": \"\"\n" +
                "                        },\n" +
                "                        \"key\": \"\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"page\": [\n" +
                "                    {\n" +
                "                        \"value\": {\n" +
                "                            \"name\": \"webView\",\n" +
                "                            \"params\": \"\",\n" +
                "                            \"url\": \"https://vmspub.mall.example/gaia/19272/a4250fde.html\"\n" +
                "                        },\n" +
                "                        \"key\": \"ACTalentTypeSelectPage\"\n" +
                "                    },\n" +
                "                    {\n" +
                "                        \"value\": {\n" +
                "                            \"name\": \"webView\",\n" +
                "                            \"params\": \"\",\n" +
                "                            \"url\": \"https://vmspub.mall.example/gaia/19272/a4250fde.html\"\n" +
                "                        },\n" +
                "                        \"key\": \"ACTalentCertInfoPage\"\n" +
                "                    }\n" +
                "                ],\n" +
                "                \"min_sdk_version\": \"11\"\n" +
                "            }\n" +
                "        ]\n" +
                "    },\n" +
                "    \"promotion_recharge\": {\n" +
                "        \"title\": \"充值就送，限时活动\",\n" +
                "        \"url\": \"https://h5.mall.example/m/new-marketing/index.html#/?wfr=yxtg_recharge\"\n" +
                "    },\n" +
                "    \"share\": {\n" +
                "        \"item_qr_share\": {\n" +
                "            \"qr_video_background\": \"https://si.pics.example/yunying-27410000016832138dd30a216239-unadjust_750_298.png\",\n" +
                "            \"qr_img_background\": \"https://si.pics.example/img-2f8c000001696c389d340a217205-unadjust_750_1250.png\",\n" +
                "            \"title\": \"分享海报，转化率高3倍\"\n" +
                "        },\n" +
                "        \"url_suffix\": {\n" +
                "            \"other\": \"wfr=other\",\n" +
                "            \"weixinMini\": \"wfr=wx_miniapp\",\n" +
                "            \"weixin\": \"wfr=wx\",\n" +
                "            \"sinaweibo\": \"wfr=wb\",\n" +
                "            \"sms\": \"wfr=dx\",\n" +
                "            \"qfriend\": \"wfr=qfriend&isappinstalled=0\",\n" +
                "            \"copy\": \"wfr=c\",\n" +
                "            \"qzone\": \"wfr=qzone\",\n" +
                "            \"weixinCircle\": \"wfr=wxp\"\n" +
                "        },\n" +
                "        \"filter_reg\": [\n" +
                "            \"(http://www.meipai.com/media/){1}[1-9]{1}[0-9]*\"\n" +
                "        ]\n" +
                "    },\n" +
                "    \"shop_config\": {\n" +
                "        \"market_white_rid\": \"993\",\n" +
                "        \"refund_rollback\": {\n" +
                "            \"url\": \"https://h5.mall.example/m/service-setting/kucun.html\",\n" +
                "            \"switch\": \"1\"\n" +
                "        },\n" +
                "        \"dealset\": {\n" +
                "            \"return_address_url\": \"https://i.mall.example/aftersale/refund/address/list.php\",\n" +
                "            \"hide_invoice_support\": \"1\",\n" +
                "            \"invoice_set_url\": \"https://h5.mall.example/m/service-setting/kaipiao.html\",\n" +
                "            \"city_delivery\": \"https://h5.mall.example/m/city-delivery/index.html\",\n" +
                "            \"return_address_enable\": \"1\",\n" +
                "            \"hdfk_tip_text\": \"【重要】货到付款开通规则调整，查看详情\",\n" +
                "            \"hdfk_tip_url\": \"https://vmspub.mall.example/gaia/17135/afd00e40.html\",\n" +
                "            \"zjdz_tip_text\": \"【重要】直接到账开通规则调整，查看详情\",\n" +
                "            \"zjdz_tip_url\": \"https://vmspub.mall.example/gaia/17032/c1c81eb1.html\",\n" +
                "            \"zjdz_tip_enable\": \"1\",\n" +
                "            \"order_limit_enable\": \"1\",\n" +
                "            \"hdfk_tip_enable\": \"1\"\n" +
                "        },\n" +
                "        \"hide_comment_tip\": \"开关开启后，通过h5连接以及专享小程序访问商品详情页（包括分销商品）均不展示评价（云铺App中依然展示） \\n\\n 功能仅可控制自己店铺，若店铺为供应商，分销商依然会展示评价\",\n" +
                "        \"pay_fee\": {\n" +
                "            \"title\": \"交易手续费\",\n" +
                "            \"url\": \"https://h5.mall.example/m/payfees/index.html\",\n" +
                "            \"switch\": \"0\"\n" +
                "        },\n" +
                "        \"light_wx_swtch\": \"0\"\n" +
                "    },\n" +
                "    \"audio\": {},\n" +
                "    \"hot_patch\": {\n" +
                "        \"fileInfos\": []\n" +
                "    },\n" +
                "    \"sharelink\": {},\n" +
                "    \"testSync\": {\n" +
                "        \"k1\": \"12341111111111\",\n" +
                "        \"test1\": \"高规格11122\",\n" +
                "        \"奥迪\": [\n" +
                "            \"9999\",\n" +
                "            \"555\"\n" +
                "        ]\n" +
                "    },\n" +
                "    \"monitor\": {},\n" +
                "    \"team\": {\n" +
                "        \"h5\": {\n" +
                "            \"home_guide_info\": {\n" +
                "                \"name\": \"使用教程\",\n" +
                "                \"url\": \"http://k.mall.example/=lUKEm3i\"\n" +
                "            }\n" +
                "        }\n" +
                "    },\n" +
                "    \"appstore_viewurl\": {},\n" +
                "    \"home\": {\n" +
                "        \"index_tool\": {\n" +
                "            \"toolGuideId\": \"0\",\n" +
                "            \"toolGuide\": \"“代下单”和“微信收款”移到这里啦\",\n" +
                "            \"last_update\": \"2019-09-05 14:27:32\",\n" +
                "            \"tools\": [\n" +
                "                {\n" +
                "                    \"toolJumpUrl\": \"kdbridge://mall.example/?module=service&identifier=UNIScanCodeService&param=%7B%0A%20%20%20%20%22functions%22%3A%20%5B%0A%20%20%20%20%20%20%20%20%7B%0A%20%20%20%20%20%20%20%20%20%20%20%20%22id%22%3A%20%221%22%2C%0A%20%20%20%20%20%20%20%20%20%20%20%20%22imageUrl%22%3A%20%22https%3A%2F%2Fsi.pics.example%2Fhz_img_384400000165130f9b030a028841_120_120_unadjust.png%22%2C%0A%20%20%20%20%20%20%20%20%20%20%20%20%22jumpJSBUrl%22%3A%20%22kdbridge%253a%252f%252fmall.example%252f%253fmodule%253dpage%2526identifier%253dwebView%2526param%253d%25257b%252522url%252522%25253a%252522https%25253a%25252f%25252fi.mall.example%25252fverification%25252fcode.php%252522%25257d%22%2C%0A%20%20%20%20%20%20%20%20%20%20%20%20%22title%22%3A%20%22%E6%89%8B%E5%8A%A8%E8%BE%93%E5%85%A5%22%0A%20%20%20%20%20%20%20%20%7D%0A%20%20%20%20%5D%0A%7D&bridgeParam=%7B%22action%22%3A%22call%22%7D\",\n" +
                "                    \"toolIcon\": \"https://si.pics.example/img-7fa9000001684f3eee130a217252-unadjust_72_72.png\",\n" +
                "                    \"toolName\": \"扫一扫\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"toolJumpUrl\": \"kdbridge://mall.example/?module=page&identifier=webView&param=%7B%22url%22%3A%22https%3A%2F%2Fh5.mall.example%2Fm%2Fseller-order%2F%22%7D&bridgeParam=%7B%22action%22%3A%22call%22%7D\",\n" +
                "                    \"toolIcon\": \"https://si.pics.example/img-786b000001684f3eee140a20b7b9-unadjust_72_72.png\",\n" +
                "                    \"toolName\": \"代下单\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"toolJumpUrl\": \"kdbridge://mall.example/?module=page&identifier=WeiPaymentPage&param=%7B%7D&bridgeParam=%7B%22action%22%3A%22call%22%7D\",\n" +
                "                    \"toolIcon\": \"https://si.pics.example/img-4881000001684f3eee130a216239-unadjust_72_72.png\",\n" +
                "                    \"toolName\": \"微信收款\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"toolJumpUrl\": \"kdbridge://mall.example?module=page&identifier=webView&param=%7B%22url%22%3A%22https%3A%2F%2Fmall.example%2Fpay-h5%2Fwdpayment%2Fopen.html%3Fwfr%3Ddianzhangbanjiahao%23%2F%22%7D&bridgeParam=%7B%22action%22%3A%22call%22%2C%22callbackID%22%3A%220%22%7D\",\n" +
                "                    \"toolIcon\": \"https://si.pics.example/img-49010000016d001aee930a21924a-unadjust_72_72.png\",\n" +
                "                    \"toolName\": \"收款码\"\n" +
                "                }\n" +
                "            ]\n" +
                "        },\n" +
                "        \"home_org\": {\n" +
                "            \"icon_url\": \"https://si.pics.example/img-60910000016bab81b5b00a217205-unadjust_120_45.png\",\n" +
                "            \"jump_url\": \"kdbridge://mall.example?module=page&identifier=CommunityHomePage&param=%7B%7D\",\n" +
                "            \"on_off\": \"1\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"check_network\": {},\n" +
                "    \"search_dark\": {},\n" +
                "    \"search_apps\": {},\n" +
                "    \"invite\": {\n" +
                "        \"invite_verify\": {\n" +
                "            \"inviteHint\": \"没有可不填\",\n" +
                "            \"url\": \"kdbridge://mall.example?module=page&identifier=webView&param=%7B%22url%22%3A%22https%3A%2F%2Fh5.mall.example%2Fm%2Finvitation-code%2Findex.html%22%7D&bridgeParam=%7B%22action%22%3A%22call%22%2C%22callbackID%22%3A%221545372686495%22%7D\",\n" +
                "            \"switch\": \"0\"\n" +
                "        }\n" +
                "    },\n" +
                "    \"promotion\": {\n" +
                "        \"shop_promotion\": [\n" +
                "            {\n" +
                "                \"icon\": \"https://si.pics.example/img-09cb0000016eb16cfac90a21a31a-unadjust_96_96.png\",\n" +
                "                \"id\": \"4\",\n" +
                "                \"title\": \"智能推广\",\n" +
                "                \"url\": \"https://h5.mall.example/m/new-marketing/shop.html?&wfr=cpn_button2#/ocpc/intro\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"icon\": \"https://si.pics.example/bj-vshop-909418703-1505185509081-1352326241-unadjust_144_144.jpg\",\n" +
                "                \"id\": \"2\",\n" +
                "                \"title\": \"店铺推广\",\n" +
                "                \"url\": \"https://h5.mall.example/m/new-marketing/shop.html#/quickCreate?wfr=dianputuiguang66\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"icon\": \"https://si.pics.example/bj-vshop-909418703-1505185510118-1353997562-unadjust_144_144.jpg\",\n" +
                "                \"id\": \"3\",\n" +
                "                \"title\": \"分成推广\",\n" +
                "                \"url\": \"https://mall.example/new-cps/\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"icon\": \"https://si.pics.example/img-75d0000001699f5313ae0a217205-unadjust_144_144.png\",\n" +
                "                \"id\": \"5\",\n" +
                "                \"title\": \"动态推广\",\n" +
                "                \"url\": \"https://h5.mall.example/m/mall/attention-news.html#/news\"\n" +
                "            }\n" +
                "        ],\n" +
                "        \"item_promotion\": [\n" +
                "            {\n" +
                "                \"icon\": \"https://si.pics.example/yunying-682200000166f81f225d0a028841-unadjust_144_144.png\",\n" +
                "                \"id\": \"7\",\n" +
                "                \"title\": \"商品推广\",\n" +
                "                \"url\": \"kdbridge%3A%2F%2Fmall.example%3Fmodule%3Dpage%26identifier%3DwebView%26param%3D%257B%2522url%2522%253A%2522https%253A%252F%252Fh5.mall.example%252Fm%252Fcategory-promotion%252F%253Fspider_token%253De01a%2526wfr%253Dv3_AAAAAAAAO_bU_c%2523%252Fstate%2522%257D%26bridgeParam%3D%257B%2522action%2522%253A%2522call%2522%252C%2522callbackID%2522%253A%25221541761698566000%2522%257D%26callback%3D0\",\n" +
                "                \"guide\": \"商品推广：开通商品精准推广，任选店铺商品投放潜在买家\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"icon\": \"https://si.pics.example/yunying-40d50000016947bab76b0a216239-unadjust_144_144.png\",\n" +
                "                \"id\": \"9\",\n" +
                "                \"title\": \"多商品接龙\",\n" +
                "                \"url\": \"kdbridge%3a%2f%2fmall.example%3fmodule%3dpage%26identifier%3dwebView%26param%3d%257B%2522url%2522%253A%2522https%253A%2f%2fh5.mall.example%2fm%2fmkt-solitaire-sell%2fset-activity.html%2522%257D%26bridgeParam%3d%257B%2522action%2522%253A%2522call%2522%252C%2522callbackID%2522%253A%25221553050785459000%2522%257D%26callback%3d0\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"icon\": \"https://si.pics.example/bj-vshop-909418703-1505119634901-447553447-unadjust_144_144.jpg\",\n" +
                "                \"id\": \"2\",\n" +
                "                \"title\": \"限时折扣\",\n" +
                "                \"url\": \"kdbridge%3A//mall.example/%3Fmodule%3Dpage%26identifier%3DwebView%26param%3D%257B%2522url%2522%253A%2520%2522https%25253A//mall.example/promotion/discount/add.php%25253Fwfr%25253Dshop_promotio%2522%257D\",\n" +
                "                \"guide\": \"限时折扣：设置限时折扣，商品页展示倒计时，吸引买家立即下单\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"icon\": \"https://si.pics.example/bj-vshop-909418703-1505119634879-2105225651-unadjust_144_144.jpg\",\n" +
                "                \"id\": \"4\",\n" +
                "                \"title\": \"秒杀\",\n" +
                "                \"url\": \"kdbridge://mall.example?module=page&identifier=webView&param=%7B%22url%22%3A%22https%3A//h5.mall.example/m/mkt-seckill/set-list.html%22%7D&bridgeParam=%7B%22action%22%3A%22call%22%2C%22callbackID%22%3A%221568880563450000%22%7D&callback=0\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"icon\": \"https://si.pics.example/yunying-06d8000001692d8369cc0a217205-unadjust_144_144.png\",\n" +
                "                \"id\": \"8\",\n" +
                "                \"title\": \"优惠券\",\n" +
                "                \"url\": \"kdbridge%3a%2f%2fmall.example%2f%3fmodule%3dpage%26identifier%3dwebView%26param%3d%257B%2522url%2522%2520%253A%2520%2522https%253A%252F%252Fh5.mall.example%252Fm%252Fpotential-coupon%252F%2523%252F%2522%257D%26bridgeParam%3d%257B%2522action%2522%253A%2522call%2522%257D\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"icon\": \"https://si.pics.example/bj-vshop-909418703-1505119634862-1892860042-unadjust_144_144.jpg\",\n" +
                "                \"id\": \"6\",\n" +
                "                \"title\": \"拼团\",\n" +
                "                \"url\": \"kdbridge%3A//mall.example/%3Fmodule%3Dpage%26identifier%3DwebView%26param%3D%257B%2522url%2522%253A%2520%2522https%25253A//h5.mall.example/m/groupon-sell/edit/index.html%25253Fwfr%25253Dshop_promotion%2522%257D\",\n" +
                "                \"guide\": \"拼团：开通商品拼团，一人发起多人成单，玩转社交流量\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"icon\": \"https://si.pics.example/bj-vshop-909418703-1505119635192-90151429-unadjust_144_144.jpg\",\n" +
                "                \"id\": \"3\",\n" +
                "                \"title\": \"满减\",\n" +
                "                \"url\": \"kdbridge%3A%2F%2Fmall.example%2F%3Fmodule%3Dpage%26identifier%3DwebView%26param%3D%7B%22url%22%3A%22https%3A%2F%2Fh5.mall.example%2Fm%2Fmkt-full-cut%2Fset-list.html%22%7D%26bridgeParam%3D%7B%22action%22%3A%22call%22%7D\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"icon\": \"https://si.pics.example/bj-vshop-909418703-1505119635671-1017611252-unadjust_144_144.jpg\",\n" +
                "                \"id\": \"5\",\n" +
                "                \"title\": \"优惠套餐\",\n" +
                "                \"url\": \"kdbridge%3A//mall.example/%3Fmodule%3Dpage%26identifier%3DwebView%26param%3D%257B%2522url%2522%253A%2520%2522https%25253A//mall.example/promotion/package/add.php%25253Fwfr%25253Dshop_promotion%2522%257D\"\n" +
                "            }\n" +
                "        ]\n" +
                "    }\n" +
                "}";
    }
}
