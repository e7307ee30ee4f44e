package com.fenvolin.weishop.base.resources;

public final class R {

    public static final class anim {
        private anim() {}

        public static final int dialog_animation_in = 805371904;

        public static final int dialog_animation_out = 805371905;

        public static final int fade_in = 805371906;

        public static final int fade_out = 805371907;

        public static final int in_lefttoright = 805371908;

        public static final int menu_animation_in = 805371909;

        public static final int menu_animation_out = 805371910;

        public static final int out_righttoleft = 805371911;

        public static final int push_bottom_in = 805371912;

        public static final int push_bottom_out = 805371913;

        public static final int push_left_in = 805371914;

        public static final int push_right_out = 805371915;
    }

    public static final class color {
        private color() {}

        public static final int add_picture_bg_color = 805502976;

        public static final int app_pop_line_color = 805502978;

        public static final int black = 805502979;

        public static final int contents_text = 805502981;

        public static final int dark = 805502983;

        public static final int green = 805502984;

        public static final int half_transparent_bg = 805502987;

        public static final int main_page_mask = 805502989;

        public static final int nocolor = 805502990;

        public static final int pager_tab_text_color_selector = 805502991;

        public static final int possible_result_points = 805502992;

        public static final int pressed_overlay = 805502993;

        public static final int red = 805502994;

        public static final int result_points = 805502995;

        public static final int result_view = 805502996;

        public static final int text_accent = 805503002;

        public static final int text_accent_pressed_white = 805503003;

        public static final int text_black = 805503004;

        public static final int text_white = 805503005;

        public static final int textview = 805503006;

        public static final int transparent = 805503008;

        public static final int ui_comp_tv_color = 805503010;

        public static final int viewfinder_frame = 805503012;

        public static final int viewfinder_laser = 805503013;

        public static final int viewfinder_mask = 805503014;

        public static final int wd_background_color_gray = 805503015;

        public static final int wd_color_101 = 805503016;

        public static final int wd_color_102 = 805503017;

        public static final int wd_color_103 = 805503018;

        public static final int wd_color_201 = 805503019;

        public static final int wd_color_202 = 805503020;

        public static final int wd_color_203 = 805503021;

        public static final int wd_color_204 = 805503022;

        public static final int wd_color_205 = 805503023;

        public static final int wd_color_301 = 805503024;

        public static final int wd_color_302 = 805503025;

        public static final int wd_color_303 = 805503026;

        public static final int wd_color_304 = 805503027;

        public static final int wd_color_305 = 805503028;

        public static final int wd_color_306 = 805503029;

        public static final int wd_color_307 = 805503030;

        public static final int wd_color_form = 805503031;

        public static final int wd_color_tele = 805503032;

        /** 红色字 */
        public static final int wd_font_btn_color_red = 805503033;

        public static final int wd_font_color_black = 805503034;

        public static final int wd_font_color_black222222 = 805503035;

        public static final int wd_font_color_black30 = 805503036;

        public static final int wd_font_color_black54 = 805503037;

        public static final int wd_font_color_black737373 = 805503038;

        public static final int wd_font_color_black80 = 805503039;

        public static final int wd_font_color_black87 = 805503040;

        public static final int wd_font_color_black90 = 805503041;

        /** 不可点击 */
        public static final int wd_font_color_disable = 805503042;

        public static final int wd_font_color_gray = 805503043;

        public static final int wd_font_color_red = 805503044;

        public static final int wd_font_color_white60 = 805503045;

        public static final int wd_green_color = 805503046;

        public static final int wd_main_bg_color = 805503047;

        public static final int wd_order_red = 805503048;

        public static final int wd_order_state2_black = 805503049;

        public static final int wd_pop_text_color = 805503050;

        public static final int wd_rim_color_gray = 805503051;

        public static final int wd_rim_color_red = 805503052;

        public static final int wd_stats_bg_color1 = 805503053;

        public static final int wd_stats_font_color1 = 805503054;

        public static final int wd_stats_font_color3 = 805503055;

        public static final int wd_stats_font_color4 = 805503056;

        public static final int wd_stats_line_color1 = 805503057;

        public static final int wd_qualator_notes_color1 = 805503058;

        public static final int white = 805503059;
    }

    public static final class dimen {
        private dimen() {}

        public static final int border_width = 805568512;

        public static final int btn_round_corner = 805568513;

        public static final int default_status_height = 805568514;

        public static final int goods_img_frame_padding_bottom = 805568515;

        public static final int goods_img_frame_padding_left = 805568516;

        public static final int goods_img_frame_padding_right = 805568517;

        public static final int goods_img_frame_padding_top = 805568518;

        public static final int pop_item_height = 805568519;

        public static final int shop_server_item_gap = 805568522;

        public static final int shop_server_item_witdth = 805568523;

        public static final int shop_server_row_gap = 805568524;

        public static final int title_button_height = 805568525;

        public static final int wd_font_1 = 805568526;

        public static final int wd_font_11 = 805568527;

        public static final int wd_font_12 = 805568528;

        public static final int wd_font_3 = 805568529;

        public static final int wd_font_4 = 805568530;

        public static final int wd_font_5 = 805568531;

        public static final int wd_font_6 = 805568532;

        public static final int wd_font_7 = 805568533;

        public static final int wd_font_8 = 805568534;

        public static final int wd_font_9 = 805568535;

        public static final int wd_font_l = 805568536;

        public static final int wd_font_m = 805568537;

        public static final int wd_font_s = 805568538;

        public static final int wd_font_xl = 805568539;

        public static final int wd_font_xl2 = 805568540;

        public static final int wd_font_xxl = 805568541;

        public static final int wd_height_long_button = 805568542;

        public static final int wd_height_nav_bar = 805568543;

        public static final int wd_height_status_bar = 805568544;

        public static final int wd_height_sub_nav_bar = 805568545;

        public static final int wd_height_tab = 805568546;

        public static final int wd_height_tab_bar = 805568547;

        public static final int wd_padding_around_1 = 805568548;

        public static final int wd_padding_around_2 = 805568549;

        public static final int wd_padding_around_3 = 805568550;

        public static final int wd_padding_around_4 = 805568551;

        public static final int wd_padding_edge = 805568552;

        public static final int wd_padding_form_top = 805568553;

        public static final int wd_padding_horizontal_1 = 805568554;

        public static final int wd_padding_horizontal_2 = 805568555;

        public static final int wd_padding_horizontal_3 = 805568556;

        public static final int wd_padding_horizontal_4 = 805568557;

        public static final int wd_padding_vertical_1 = 805568558;

        public static final int wd_padding_vertical_2 = 805568559;

        public static final int wd_padding_vertical_3 = 805568560;

        public static final int wd_padding_vertical_4 = 805568561;

        public static final int wd_padding_vertical_5 = 805568562;

        /** 统计字体 */
        public static final int wd_stats_font_size2 = 805568563;

        /** 统计tab高度 */
        public static final int wd_stats_height_tab = 805568564;

        /** 图标的大小 */
        public static final int wd_stats_icon_size3 = 805568565;

        public static final int wd_thin_line = 805568566;
    }

    public static final class drawable {
        private drawable() {}

        public static final int app_pop_bj1 = 805634049;

        public static final int app_pop_bj2 = 805634050;

        public static final int bg_text_trans_selector = 805634054;

        public static final int bg_title_button_tab_left_shape = 805634055;

        public static final int bg_title_button_tab_left_shape_onclick = 805634056;

        public static final int bg_title_button_tab_right_shape = 805634057;

        public static final int bg_title_button_tab_right_shape_onclick = 805634058;

        public static final int bg_topbar_shadow = 805634059;

        public static final int bg_trans_selector = 805634060;

        public static final int bg_white_selector = 805634061;

        public static final int btn_accent_round_corners = 805634063;

        public static final int btn_accent_round_corners_default = 805634064;

        public static final int btn_accent_round_corners_disable = 805634065;

        public static final int btn_accent_round_corners_pressed = 805634066;

        public static final int btn_white_round_corners = 805634067;

        public static final int btn_white_round_corners_accent_border = 805634068;

        public static final int btn_white_round_corners_accent_border_default = 805634069;

        public static final int btn_white_round_corners_accent_border_disable = 805634070;

        public static final int btn_white_round_corners_accent_border_pressed = 805634071;

        public static final int btn_white_round_corners_default = 805634072;

        public static final int btn_white_round_corners_disable = 805634073;

        public static final int btn_white_round_corners_gray_border = 805634074;

        public static final int btn_white_round_corners_gray_border_default = 805634075;

        public static final int btn_white_round_corners_gray_border_disable = 805634076;

        public static final int btn_white_round_corners_gray_border_pressed = 805634077;

        public static final int btn_white_round_corners_pressed = 805634078;

        public static final int ic_action_close = 805634080;

        public static final int ic_dialog_close = 805634082;

        public static final int ic_kdwd_arrow_right = 805634087;

        public static final int ic_kdwd_bt_gray = 805634091;

        public static final int ic_kdwd_checkbox_bg1 = 805634094;

        public static final int ic_kdwd_checkbox_ios_bg = 805634096;

        public static final int ic_kdwd_ios_switch_off = 805634158;

        public static final int ic_kdwd_ios_switch_on = 805634159;

        public static final int ic_kdwd_red = 805634195;

        public static final int ic_kdwd_small_checkbox_selected = 805634203;

        public static final int ic_kdwd_small_checkbox_unselected = 805634204;

        public static final int ic_kdwd_wd_button_1 = 805634209;

        public static final int ic_kdwd_wd_button_2 = 805634210;

        public static final int ic_kdwd_wd_button_3 = 805634211;

        public static final int ic_kdwd_wd_button_4 = 805634212;

        public static final int ic_kdwd_wd_button_5 = 805634213;

        public static final int ic_kdwd_wd_button_6 = 805634214;

        public static final int wd_scrollbar_vertical = 805634303;
    }

    public static final class string {
        private string() {}

        public static final int BASE_COPY_DATA_FAIL = 805896192;

        public static final int BASE_COPY_LINK_SUCCESS = 805896193;

        /** 取消 */
        public static final int WDSTR_COM_CANCEL = 805896194;

        public static final int WDSTR_COM_CLOSE = 805896195;

        public static final int WDSTR_COM_CONFIRM = 805896196;

        public static final int WDSTR_COM_CONFIRM2 = 805896197;

        public static final int WDSTR_COM_COPY = 805896198;

        public static final int WDSTR_COM_COPY_LINK = 805896199;

        /** 货币符号 */
        public static final int WDSTR_COM_CURRENCY_SYMBOL = 805896200;

        public static final int WDSTR_COM_DEL = 805896201;

        /** 完成 */
        public static final int WDSTR_COM_DONE = 805896202;

        public static final int WDSTR_COM_IGNORE = 805896203;

        public static final int WDSTR_COM_IM = 805896204;

        public static final int WDSTR_COM_IMAGE = 805896205;

        public static final int WDSTR_COM_IMAGE_SAVE = 805896206;

        public static final int WDSTR_COM_LOADING = 805896207;

        public static final int WDSTR_COM_NEXT = 805896208;

        public static final int WDSTR_COM_NOTIP = 805896209;

        public static final int WDSTR_COM_NOTIP_NEXT = 805896210;

        public static final int WDSTR_COM_OK = 805896211;

        public static final int WDSTR_COM_OTHER = 805896212;

        public static final int WDSTR_COM_PLEASE_WAITING = 805896213;

        public static final int WDSTR_COM_PREVIEW = 805896214;

        public static final int WDSTR_COM_QQ_FRIEND = 805896215;

        public static final int WDSTR_COM_QUIT = 805896216;

        public static final int WDSTR_COM_QZONE = 805896217;

        public static final int WDSTR_COM_RELOGIN = 805896218;

        public static final int WDSTR_COM_REMEMBER = 805896219;

        public static final int WDSTR_COM_RETRY = 805896220;

        public static final int WDSTR_COM_SEND = 805896221;

        public static final int WDSTR_COM_SHARE = 805896222;

        public static final int WDSTR_COM_SHARE_TIP = 805896223;

        public static final int WDSTR_COM_SHARE_TITLE = 805896224;

        public static final int WDSTR_COM_SHEAR_CONTENT_ALL_ILLEAGLE = 805896225;

        public static final int WDSTR_COM_SMS = 805896226;

        public static final int WDSTR_COM_SMS_SHARE = 805896227;

        public static final int WDSTR_COM_TEMPNO = 805896228;

        public static final int WDSTR_COM_TO_WE_CHAT = 805896229;

        public static final int WDSTR_COM_UPDATE = 805896230;

        public static final int WDSTR_COM_UPLOADING_IMG = 805896231;

        public static final int WDSTR_COM_WEIBO = 805896232;

        public static final int WDSTR_COM_QUALATOR = 805896233;

        public static final int WDSTR_COM_WEIXIN = 805896234;

        public static final int WDSTR_COM_WEIXIN_L = 805896235;

        public static final int WDSTR_COM_WEIXIN_P = 805896236;

        public static final int WDSTR_COM_WEIXIN_P_L = 805896237;

        public static final int WDSTR_CUSTOMER_ADD_TAG_TIP = 805896238;

        public static final int WDSTR_CUSTOMER_ADD_TAG_TIP1 = 805896239;

        public static final int WDSTR_CUSTOMER_ADD_TAG_TITLE = 805896240;

        public static final int WDSTR_CUSTOMER_EDIT_TAG_TITLE = 805896241;

        public static final int WDSTR_CUSTOMER_MY_TAG = 805896242;

        /** 添加新标签 */
        public static final int WDSTR_CUSTOMER_OPRATE_ADD_TAG = 805896243;

        public static final int WDSTR_CUSTOMER_SYSTEM_TAG = 805896244;

        public static final int WDSTR_CUSTOMER_TAG_TOO_LONG = 805896245;

        public static final int WDSTR_CUSTOMER_TAG_TOO_MUCH = 805896246;

        public static final int WDSTR_DISTRIBUTOR_TITLE = 805896247;

        public static final int WDSTR_DOWNLOAD_PIC_FAIL = 805896248;

        public static final int WDSTR_ERROR_BAD_URL_DESCRIPTION = 805896249;

        public static final int WDSTR_ERROR_BAD_URL_TITLE = 805896250;

        public static final int WDSTR_ERROR_LOAD_IMAGE_FAIL = 805896251;

        public static final int WDSTR_ERROR_NET_FAIL = 805896252;

        public static final int WDSTR_ERROR_NET_FAIL_DESCRIPTION = 805896253;

        public static final int WDSTR_ERROR_NET_FAIL_TITLE = 805896254;

        public static final int WDSTR_ERROR_RETRY_LOAD = 805896255;

        public static final int WDSTR_ERROR_SHARE_PARAM_ERROR = 805896256;

        /** 全部图片 */
        public static final int WDSTR_MYSHOP_ALL_PICTURE_TEXT = 805896257;

        /** 浏览图片 */
        public static final int WDSTR_MYSHOP_BROWSE_IMAGE_TITLE = 805896258;

        public static final int WDSTR_MYSHOP_DELETE_TAG_DESC = 805896259;

        public static final int WDSTR_MYSHOP_DELETE_TAG_TITLE = 805896260;

        /** 宝贝图片 */
        public static final int WDSTR_MYSHOP_GOODS_PIC = 805896261;

        public static final int WDSTR_MYSHOP_SELECTED_NUMS = 805896262;

        public static final int WDSTR_MYSHOP_SELECT_NE_PICTURE = 805896263;

        public static final int WDSTR_NOFOUND_WECHAT = 805896264;

        public static final int WDSTR_SETTING_TAOBAO_MOVING = 805896265;

        public static final int WDSTR_WARN_ARRANGE_MEMORY = 805896266;

        public static final int WDSTR_WARN_BARCODE_GOODS_REPLACE = 805896267;

        public static final int WDSTR_WARN_BAR_CODE_NUM = 805896268;

        /** 摄像头异常请检查设备 */
        public static final int WDSTR_WARN_CAMERA_EXCEPTION = 805896269;

        public static final int WDSTR_WARN_CLIPBOARD_FAIL = 805896270;

        public static final int WDSTR_WARN_CLIPBOARD_SUCCESS = 805896271;

        public static final int WDSTR_WARN_DOWNING = 805896272;

        public static final int WDSTR_WARN_EQUIPMENT_CANNOT_EMAIL = 805896273;

        public static final int WDSTR_WARN_EQUIPMENT_CANNOT_SMS = 805896274;

        public static final int WDSTR_WARN_EQUIPMENT_CANNOT_TEL = 805896275;

        public static final int WDSTR_WARN_GPS_LICENSE = 805896276;

        public static final int WDSTR_WARN_HAVE_ERROR_PIC = 805896277;

        public static final int WDSTR_WARN_IMAGE_SAVE_FAILED = 805896278;

        public static final int WDSTR_WARN_IM_BE_KICK = 805896279;

        public static final int WDSTR_WARN_LOGOUT = 805896280;

        /** 无摄像头,请检查设备 */
        public static final int WDSTR_WARN_NO_CAMERA = 805896281;

        public static final int WDSTR_WARN_NO_FIND_GOODS = 805896282;

        /** 没有SD卡 */
        public static final int WDSTR_WARN_NO_SDCARD = 805896283;

        public static final int WDSTR_WARN_SELECT_PHOTO_NUM = 805896284;

        public static final int WDSTR_WARN_SELECT_PIC_FAIL = 805896285;

        public static final int WDSTR_WARN_SHARE_FAIL = 805896286;

        public static final int WDSTR_WARN_SHARE_FAILED = 805896287;

        public static final int WDSTR_WARN_SHARE_LOAD_IMAGE_FAIL = 805896288;

        public static final int WDSTR_WARN_SHARE_OUT_MEMORY = 805896289;

        public static final int WDSTR_WARN_SHARE_SUCCESS = 805896290;

        public static final int WDSTR_WARN_TAKE_CARE = 805896291;

        /** 升级失败 */
        public static final int WDSTR_WARN_UPDATE_FAIL = 805896292;

        public static final int WDSTR_WARN_UPDATE_MSG = 805896293;

        /** 提示升级 */
        public static final int WDSTR_WARN_UPDATE_TITLE = 805896294;

        public static final int WDSTR_WARN_UPDATING = 805896295;

        public static final int WDSTR_WARN_WEIBO_NO_INSTALLED = 805896296;

        public static final int WDSTR_WARN_WEIXIN_SHARE_FAIL = 805896297;

        public static final int WDSTR_WARN_WEIXIN_VERSION_TOO_LOW = 805896298;

        /** 继续操作 */
        public static final int app_com_continue = 805896299;

        public static final int app_com_continue_visit = 805896300;

        public static final int app_com_cover_setting = 805896301;

        /** 载入名片失败 */
        public static final int app_com_load_card_failed = 805896302;

        public static final int app_com_refresh = 805896303;

        /** 保存图片失败 */
        public static final int app_com_save_image_failed = 805896304;

        /** 保存图片成功 */
        public static final int app_com_save_image_succeed = 805896305;

        public static final int app_name = 805896306;

        public static final int app_warn_extern_url_visit = 805896307;

        public static final int base_sort_dialog_letter = 805896308;

        public static final int base_webview_reprint = 805896309;

        /** 分享 */
        public static final int base_webview_share = 805896310;

        public static final int crm_im_anonymous_hint = 805896311;

        public static final int crm_im_faild_hint = 805896312;

        public static final int flurry_020329 = 805896315;

        public static final int flurry_020330 = 805896316;

        public static final int flurry_020838 = 805896317;

        public static final int flurry_020839 = 805896318;

        public static final int flurry_020845 = 805896319;

        public static final int flurry_023213 = 805896320;

        public static final int flurry_023214 = 805896321;

        public static final int flurry_023215 = 805896322;

        public static final int flurry_050509 = 805896323;

        public static final int flurry_050510 = 805896324;

        public static final int flurry_050510_MY_TAG = 805896325;

        public static final int flurry_050510_NEW_ADD = 805896326;

        public static final int flurry_050510_SYS_TAG = 805896327;

        public static final int flurry_050511 = 805896328;

        public static final int flurry_090700 = 805896329;

        public static final int flurry_090800 = 805896330;

        public static final int flurry_090801 = 805896331;

        public static final int flurry_090802 = 805896332;

        public static final int flurry_130400 = 805896335;

        public static final int flurry_170000 = 805896336;

        public static final int flurry_190001 = 805896337;

        public static final int flurry_201000 = 805896338;

        public static final int flurry_201001 = 805896339;

        public static final int flurry_201002 = 805896340;

        public static final int flurry_201003 = 805896341;

        public static final int flurry_300006 = 805896342;

        public static final int flurry_300007 = 805896343;

        public static final int flurry_300008 = 805896344;

        public static final int flurry_400205 = 805896345;

        public static final int flurry_900005 = 805896347;

        public static final int icf_add01 = 805896355;

        public static final int icf_back01 = 805896356;

        public static final int icf_bianji_fenlei01 = 805896357;

        public static final int icf_biji01 = 805896358;

        public static final int icf_delete01 = 805896359;

        public static final int icf_failed01 = 805896360;

        public static final int icf_go01 = 805896361;

        public static final int icf_huodong01 = 805896362;

        public static final int icf_jiandiao01 = 805896363;

        public static final int icf_link01 = 805896364;

        public static final int icf_load01 = 805896365;

        public static final int icf_move01 = 805896366;

        public static final int icf_notice01 = 805896367;

        public static final int icf_piliang01 = 805896368;

        public static final int icf_qr01 = 805896369;

        public static final int icf_search01 = 805896370;

        public static final int icf_shangjia01 = 805896371;

        /** 分享字体图标 */
        public static final int icf_share01 = 805896372;

        public static final int icf_share_android = 805896373;

        public static final int icf_success01 = 805896374;

        public static final int icf_transport01 = 805896375;

        public static final int icf_tuiguang01 = 805896376;

        /** 推广图标 */
        public static final int icf_tuiguang_01 = 805896377;

        public static final int icf_view01 = 805896378;

        public static final int icf_wechat01 = 805896379;

        public static final int icf_write01 = 805896380;

        public static final int icf_xiaochengxu = 805896381;

        /** 装修 */
        public static final int icf_zhuangxiu01 = 805896382;

        public static final int list_footer_more_text = 805896383;

        public static final int sm_myshop_edit_address_tip = 805896411;

        /** 预览宝贝 */
        public static final int sm_myshop_goods_preview = 805896412;

        public static final int sm_warn_no_found_weixin = 805896413;

        public static final int warn_cancel_edit = 805896436;

        public static final int warn_pay_status_unknown = 805896437;
    }

    public static final class style {
        private style() {}

        public static final int WDTheme_Widget_Button_Accent = 805961729;

        public static final int WDTheme_Widget_Button_White = 805961730;

        public static final int WDTheme_Widget_Button_White_Border_Accent = 805961731;

        public static final int WDTheme_Widget_Button_White_Border_Gray = 805961732;
    }
}
