/*
 * Collects the string constants used as broadcast intent actions and extra keys for account login
 * and logout, location, device id, app status and app config changes, plus int codes for app
 * status. Every action string shares one common prefix, while the extra keys are short plain
 * names, and code only reads the static fields.
 */
package com.fenvolin.weishop.base.util;

/**
 * WDIntent常量
 *
 */
public class WDIntent {
    /**
     * The private constructor blocks instantiation, since the class only exposes static constants.
     */
    private WDIntent(){}

    /** account相关广播 **/
    // 帐号登录操作
    public static final String ACTION_ACCOUNT_LOGIN_SUCCESS =
        "qualator.intent.action.ACCOUNT_LOGIN_SUCCESS";

    public static final String ACTION_ACCOUNT_LOGIN_FAIL =
        "qualator.intent.action.ACCOUNT_LOGIN_FAIL";

    public static final String ACTION_ACCOUNT_LOGIN_CANCEL =
        "qualator.intent.action.ACCOUNT_LOGIN_CANCEL";

    // 帐号登出操作
    public static final String ACTION_ACCOUNT_LOGOUT =
        "qualator.intent.action.ACCOUNT_LOGOUT";

    public static final String ACTION_ACCOUNT_CHANGED =
        "qualator.intent.action.ACCOUNT_CHANGED";

    public static final String EXTRA_ACCOUNT_USERID = "account_userid";	//登录用户ID


    /** Location相关广播 **/
    public static final String ACTION_LOCATION_CHANGED =
        "qualator.intent.action.LOCATION_CHANGED";

    public static final String EXTRA_LOCATION = "location";	//位置信息
    public static final String EXTRA_LATITUDE = "latitude";	//纬度信息
    public static final String EXTRA_LONGITUDE = "longitude";	//经度


    /** GuID相关广播 **/
    public static final String ACTION_GUID_CHANGED =
        "qualator.intent.action.GUID_CHANGED";

    public static final String EXTRA_GUID = "guid";	//设备id



    /**
     * APP状态常量
     */

    public static final String ACTION_APP_STATUS_CHANGED =
        "qualator.intent.action.APPSTATUS_CHANGED";

    public static final String EXTRA_APPSTATUS = "appStatus";

    /**
     * Background is 0 and foreground is 1; these ints sit beside the appStatus extra key under the
     * app status action.
     */
    public static final int APPSTATUS_BACKGROUND = 0;
    public static final int APPSTATUS_FOREGROUND = 1;


    /** AppConfig相关广播  **/
    public static final String ACTION_APPCONFIG_CHANGED =
        "qualator.intent.action.APP_CONFIG_CHANGED";

}
