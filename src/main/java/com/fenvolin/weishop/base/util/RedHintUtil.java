/*
 * Holds SharedPreferences keys for red-dot hints and decides, from a stored local/server pair of
 * ints, whether a hint is shown. isShowRedHint compares the two values. updateLocalTime overwrites
 * the server value with -1, which hides the hint while the local value is unset.
 */
package com.fenvolin.weishop.base.util;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.qualator.framework.Framework;

public class RedHintUtil {

    /**=====使用说明=====**/
    //红点显示传-1；红点消失时候传后台的红点时间
    //每项都有2个时间，SP_****_LOCAL_TIME记录最后一次使用时间，SP_****_SERVER_TIME存储后台给定的时间。
    /**==================**/
    //=====意见反馈红点显示=====//
    public static final String SP_KEY_REDPOINT_WEIBO = "sp_key_redpoint_weibo";

    //=====首页各项红点显示=====//
    //首页右上角设置的消息
    public static final String SP_KEY_REDPOINT_LOCAL_TIME_HOME_RIGHT_SETTING = "sp_key_redpoint_local_time_home_right_setting";
    /**
     * Each SERVER_TIME key is read together with the LOCAL_TIME key above it. Passing the two to
     * isShowRedHint in the wrong order inverts the comparison.
     */
    public static final String SP_KEY_REDPOINT_SERVER_TIME_HOME_RIGHT_SETTING = "sp_key_redpoint_server_time_home_right_setting";
    //首页中间的新手上路引导tab
    public static final String SP_KEY_REDPOINT_LOCAL_TIME_HOME_MID_BEWBIE = "sp_key_redpoint_local_time_home_mid_bewbie";
    public static final String SP_KEY_REDPOINT_SERVER_TIME_HOME_MID_BEWBIE = "sp_key_redpoint_server_time_home_mid_bewbie";

    //我的订单（我需要处理的订单）红点显示
    public static final String SP_KEY_REDPOINT_LOCAL_TIME_ORDER = "sp_key_redpoint_local_time_im_profile_myorder";
    public static final String SP_KEY_REDPOINT_SERVER_TIME_ORDER = "sp_key_redpoint_server_time_im_profile_myorder";

    //自助认证红点显示
    public static final String SP_KEY_REDPOINT_LOCAL_TIME_REALNAME_AUTH = "sp_key_redpoint_local_time_realname_auth";
    public static final String SP_KEY_REDPOINT_SERVER_TIME_REALNAME_AUTH = "sp_key_redpoint_server_time_realname_auth";

    //个人中心商铺装修管理红点显示
    public static final String SP_KEY_REDPOINT_LOCAL_TIME_SHOP_DECORATE = "sp_key_redpoint_local_time_shop_decorate";
    public static final String SP_KEY_REDPOINT_SERVER_TIME_SHOP_DECORATE= "sp_key_redpoint_server_time_shop_decorate";

    //个人中心微信管理头像右上角红点显示
    public static final String SP_KEY_REDPOINT_LOCAL_TIME_WECHAT_HIGHLIGHT = "sp_key_redpoint_local_time_wechat_highlight";
    public static final String SP_KEY_REDPOINT_SERVER_TIME_WECHAT_HIGHLIGHT = "sp_key_redpoint_server_time_wechat_highlight";

    //设置淘宝助手红点
    public static final String SP_KEY_REDPOINT_LOCAL_TIME_SETTING_TAOBAO_TRANSFER = "sp_key_redpoint_local_time_setting_taobao_transfer";
    public static final String SP_KEY_REDPOINT_SERVER_TIME_SETTING_TAOBAO_TRANSFER = "sp_key_redpoint_server_time_setting_taobao_transfer";

    //商品发布向导红点显示
    public static final String SP_KEY_REDPOINT_LOCAL_TIME_MAIN_CATEGORY= "sp_key_redpoint_local_time_main_category";
    public static final String SP_KEY_REDPOINT_SERVER_TIME_MAIN_CATEGORY= "sp_key_redpoint_server_time_main_category";
    //商铺资质认证红点显示
    public static final String SP_KEY_REDPOINT_APTITUDE = "sp_key_redpoint_aptitude";

    /**
     * 本地时间为0或大于后台时间时显示红点
     */
    public static boolean isShowRedHint(String localKey,  String serverKey) {
        // Missing values default to -1 locally and -2 on the server side, so a pair that was never
        // written shows the hint, since -1 > -2.
        int localTime = WDPreferenceUtils.loadInt(Framework.appContext(),
                localKey, -1);
        int serverTime = WDPreferenceUtils.loadInt(Framework.appContext(),
                serverKey, -2);

        if(localTime == 0) {
            return true;
        }

        // Otherwise the hint is shown only when the local value is strictly greater. For example,
        // local 5 against server 3 shows it, and local 3 against server 5 hides it.
        return localTime > serverTime ? true : false;
    }

    /**
     * 将serverKey对应的时间置为-1
     */
    public static void updateLocalTime(String localKey, String serverKey) {
        // Writes -1 under serverKey alone. With the server value at -1, an unset local value (-1)
        // hides the hint, while 0 or any positive local value still shows it.
        WDPreferenceUtils.saveInt(Framework.appContext(),
                serverKey, -1);
    }
}
