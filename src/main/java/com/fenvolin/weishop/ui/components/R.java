package com.fenvolin.weishop.ui.components;

public final class R {
    public static final class anim {
        private anim() {}

        public static final int share_dialog_anim_in = 0x3001000c;
        public static final int share_dialog_anim_out = 0x3001000d;
    }

    public static final class attr {
        private attr() {}

        public static final int column_count = 0x30020003;
        public static final int degree = 0x30020004;
        public static final int drawableLeft = 0x30020005;
        public static final int drawablePadding = 0x30020006;
        public static final int drawableRight = 0x30020007;
        public static final int endYear = 0x30020008;
        public static final int horizontal_space = 0x3002000c;
        public static final int horizontal_space_drawable = 0x3002000d;
        public static final int icon_bg_border = 0x3002000e;
        public static final int icon_bg_border_color = 0x3002000f;
        public static final int icon_bg_color = 0x30020010;
        public static final int icon_bg_round = 0x30020011;
        public static final int icon_bg_style = 0x30020012;
        public static final int icon_color = 0x30020013;
        public static final int icon_size = 0x30020014;
        public static final int icon_text = 0x30020015;
        public static final int leftIamgeResource = 0x30020019;
        public static final int panel_columns = 0x3002001b;
        public static final int panel_rowSpace = 0x3002001c;
        public static final int pstsDividerColor = 0x3002001d;
        public static final int pstsDividerPadding = 0x3002001e;
        public static final int pstsIndicatorColor = 0x3002001f;
        public static final int pstsIndicatorHeight = 0x30020020;
        public static final int pstsScrollOffset = 0x30020021;
        public static final int pstsShouldExpand = 0x30020022;
        public static final int pstsTabBackground = 0x30020023;
        public static final int pstsTabLengthPercent = 0x30020024;
        public static final int pstsTabPaddingLeftRight = 0x30020025;
        public static final int pstsTabTextColor = 0x30020026;
        public static final int pstsTabTextColorStateList = 0x30020027;
        public static final int pstsTabTextSize = 0x30020028;
        public static final int pstsTextAllCaps = 0x30020029;
        public static final int pstsUnderlineColor = 0x3002002a;
        public static final int pstsUnderlineHeight = 0x3002002b;
        public static final int pstsUnderlinePaddingLeftRight = 0x3002002c;
        public static final int riv_border_color = 0x3002002e;
        public static final int riv_border_width = 0x3002002f;
        public static final int riv_corner_radius = 0x30020030;
        public static final int riv_corner_radius_bottom_left = 0x30020031;
        public static final int riv_corner_radius_bottom_right = 0x30020032;
        public static final int riv_corner_radius_top_left = 0x30020033;
        public static final int riv_corner_radius_top_right = 0x30020034;
        public static final int riv_mutate_background = 0x30020035;
        public static final int riv_oval = 0x30020036;
        public static final int riv_tile_mode = 0x30020037;
        public static final int riv_tile_mode_x = 0x30020038;
        public static final int riv_tile_mode_y = 0x30020039;
        public static final int scale_side = 0x3002003a;
        public static final int scale_value = 0x3002003b;
        public static final int showCloseMenu = 0x3002003c;
        public static final int showLeftButton = 0x3002003d;
        public static final int slm_grid_columnWidth = 0x3002003e;
        public static final int slm_grid_numColumns = 0x3002003f;
        public static final int slm_headerDisplay = 0x30020040;
        public static final int slm_isHeader = 0x30020041;
        public static final int slm_section_firstPosition = 0x30020042;
        public static final int slm_section_headerMarginEnd = 0x30020043;
        public static final int slm_section_headerMarginStart = 0x30020044;
        public static final int slm_section_sectionManager = 0x30020045;
        public static final int space_drawable = 0x30020047;
        public static final int startYear = 0x30020049;
        public static final int titleColor = 0x3002004a;
        public static final int titleName = 0x3002004b;
        public static final int titleSize = 0x3002004c;
        public static final int transX = 0x3002004d;
        public static final int transY = 0x3002004e;
        public static final int vertical_space = 0x3002004f;
        public static final int vertical_space_drawable = 0x30020050;
    }

    public static final class color {
        private color() {}

        public static final int ads_text_color = 0x30030001;
        public static final int black = 0x30030003;
        public static final int black2 = 0x30030004;
        public static final int cover_main = 0x30030006;
        public static final int grey = 0x30030009;
        public static final int grey_fbfafc = 0x3003000a;
        public static final int main_color = 0x3003000c;
        public static final int pressed_overlay = 0x30030011;
        public static final int right_image_pressed_color = 0x30030015;
        public static final int share_dialog_button_bg = 0x30030016;
        public static final int share_dialog_button_text_color = 0x30030017;
        public static final int share_dialog_desc_color = 0x30030018;
        public static final int share_item_text_color = 0x30030019;
        public static final int title_default_color = 0x3003001f;
        public static final int transparent = 0x30030020;
        public static final int ui_comp_textview_color = 0x30030021;
        public static final int ui_comp_wd_color_101 = 0x30030023;
        public static final int white = 0x30030053;
    }

    public static final class dimen {
        private dimen() {}

        public static final int share_dialog_button_text_size = 0x30040008;
        public static final int share_item_text_size = 0x30040009;
    }

    public static final class drawable {
        private drawable() {}

        public static final int arrow_right = 0x30050003;
        public static final int card_bg = 0x3005001f;
        public static final int ic_kdwd_copy_content = 0x30050033;
        public static final int ic_kdwd_copy_selector = 0x30050036;
        public static final int ic_kdwd_image_copy = 0x30050053;
        public static final int ic_kdwd_image_copy0 = 0x30050054;
        public static final int ic_kdwd_image_del = 0x30050055;
        public static final int ic_kdwd_image_feed = 0x30050057;
        public static final int ic_kdwd_image_im = 0x30050058;
        public static final int ic_kdwd_image_other = 0x30050059;
        public static final int ic_kdwd_image_other0 = 0x3005005a;
        public static final int ic_kdwd_image_preview = 0x3005005b;
        public static final int ic_kdwd_image_qq = 0x3005005c;
        public static final int ic_kdwd_image_qq0 = 0x3005005d;
        public static final int ic_kdwd_image_qzone = 0x3005005e;
        public static final int ic_kdwd_image_qzone0 = 0x3005005f;
        public static final int ic_kdwd_image_sms = 0x30050060;
        public static final int ic_kdwd_image_sms0 = 0x30050061;
        public static final int ic_kdwd_image_weibo = 0x30050062;
        public static final int ic_kdwd_image_weibo0 = 0x30050063;
        public static final int ic_kdwd_image_weixin = 0x30050064;
        public static final int ic_kdwd_image_weixin0 = 0x30050065;
        public static final int ic_kdwd_image_weixin_long = 0x30050066;
        public static final int ic_kdwd_image_weixinp = 0x30050067;
        public static final int ic_kdwd_image_weixinp0 = 0x30050068;
        public static final int ic_kdwd_image_weixinp_long = 0x30050069;
        public static final int ic_kdwd_other_selector = 0x3005007d;
        public static final int ic_kdwd_qq_selector = 0x30050085;
        public static final int ic_kdwd_qzone_selector = 0x30050091;
        public static final int ic_kdwd_sms_selector = 0x3005009d;
        public static final int ic_kdwd_weibo_selector = 0x300500a8;
        public static final int ic_kdwd_weixin_long_selector = 0x300500a9;
        public static final int ic_kdwd_weixin_selector = 0x300500aa;
        public static final int ic_kdwd_weixinp_long_selector = 0x300500ab;
        public static final int ic_kdwd_weixinp_selector = 0x300500ac;
        public static final int ui_comp_add_goods = 0x300500bf;
        public static final int ui_comp_advertising_guide = 0x300500c0;
        public static final int ui_comp_back = 0x300500c1;
        public static final int ui_comp_btn_white_normal = 0x300500c2;
        public static final int ui_comp_cardview_bg = 0x300500c3;
        public static final int ui_comp_deafult = 0x300500c4;
        public static final int ui_comp_dot_btn = 0x300500c5;
        public static final int ui_comp_head_default_img = 0x300500c6;
        public static final int ui_comp_left_snag = 0x300500c7;
        public static final int ui_comp_left_yinhao = 0x300500c8;
        public static final int ui_comp_loading_bg = 0x300500c9;
        public static final int ui_comp_loading_grey_anim = 0x300500ca;
        public static final int ui_comp_loading_inner_grey = 0x300500cb;
        public static final int ui_comp_loading_inner_white = 0x300500cc;
        public static final int ui_comp_loading_outter_grey = 0x300500cd;
        public static final int ui_comp_loading_outter_white = 0x300500ce;
        public static final int ui_comp_loading_white = 0x300500cf;
        public static final int ui_comp_loading_white_anim = 0x300500d0;
        public static final int ui_comp_loading_white_inner_img = 0x300500d1;
        public static final int ui_comp_loading_white_outter_img = 0x300500d2;
        public static final int ui_comp_main_icon = 0x300500d3;
        public static final int ui_comp_no_goods = 0x300500d4;
        public static final int ui_comp_operate_coupon = 0x300500d5;
        public static final int ui_comp_operate_diary = 0x300500d6;
        public static final int ui_comp_operate_divider = 0x300500d7;
        public static final int ui_comp_operate_goods = 0x300500d8;
        public static final int ui_comp_operate_image = 0x300500d9;
        public static final int ui_comp_operate_item_bg = 0x300500da;
        public static final int ui_comp_operate_text = 0x300500db;
        public static final int ui_comp_operate_vgroup = 0x300500dc;
        public static final int ui_comp_operate_video = 0x300500dd;
        public static final int ui_comp_pager_tab_selector = 0x300500de;
        public static final int ui_comp_red = 0x300500df;
        public static final int ui_comp_right_snag = 0x300500e0;
        public static final int ui_comp_right_yinhao = 0x300500e1;
        public static final int ui_comp_shop_head_default_img = 0x300500e2;
        public static final int ui_comp_tag_bg = 0x300500e3;
        public static final int ui_comp_timepicker_down_btn = 0x300500e4;
        public static final int ui_comp_timepicker_down_disabled = 0x300500e5;
        public static final int ui_comp_timepicker_down_disabled_focused = 0x300500e6;
        public static final int ui_comp_timepicker_down_normal = 0x300500e7;
        public static final int ui_comp_timepicker_down_pressed = 0x300500e8;
        public static final int ui_comp_timepicker_down_selected = 0x300500e9;
        public static final int ui_comp_timepicker_input = 0x300500ea;
        public static final int ui_comp_timepicker_input_disabled = 0x300500eb;
        public static final int ui_comp_timepicker_input_normal = 0x300500ec;
        public static final int ui_comp_timepicker_input_pressed = 0x300500ed;
        public static final int ui_comp_timepicker_input_selected = 0x300500ee;
        public static final int ui_comp_timepicker_up_btn = 0x300500ef;
        public static final int ui_comp_timepicker_up_disabled = 0x300500f0;
        public static final int ui_comp_timepicker_up_disabled_focused = 0x300500f1;
        public static final int ui_comp_timepicker_up_normal = 0x300500f2;
        public static final int ui_comp_timepicker_up_pressed = 0x300500f3;
        public static final int ui_comp_timepicker_up_selected = 0x300500f4;
        public static final int ui_comp_titleview_bg_selector = 0x300500f5;
        public static final int ui_comp_todo_arrow = 0x300500f6;
        public static final int ui_comp_todo_bg = 0x300500f7;
        public static final int ui_comp_white_bg = 0x300500f8;
        public static final int ui_comp_white_selector = 0x300500f9;
        public static final int ui_comp_yellow_bg = 0x300500fa;
        public static final int ui_comp_yellow_press_bg = 0x300500fb;
        public static final int ui_ic_no_data = 0x300500fc;
        public static final int ui_ic_tip_error = 0x300500fd;
    }

    public static final class id {
        private id() {}

        public static final int amPm = 0x30060000;
        public static final int auto_fit = 0x30060001;
        public static final int circle = 0x30060003;
        public static final int clamp = 0x30060004;
        public static final int collect_num = 0x30060006;
        public static final int constants_str50 = 0x30060007;
        public static final int crm_num = 0x30060009;
        public static final int day = 0x3006000a;
        public static final int decrement = 0x3006000e;
        public static final int defaultTV = 0x3006000f;
        public static final int end = 0x30060012;
        public static final int errorRootView = 0x30060013;
        public static final int error_tip_img = 0x30060014;
        public static final int error_title_view = 0x30060015;
        public static final int fl_center_container = 0x30060017;
        public static final int fl_close = 0x30060018;
        public static final int grid = 0x3006001a;
        public static final int head_arrow = 0x3006001b;
        public static final int hour = 0x3006001c;
        public static final int increment = 0x30060021;
        public static final int inline = 0x30060022;
        public static final int ios_listview_footer_content = 0x30060023;
        public static final int ios_listview_footer_hint_textview = 0x30060024;
        public static final int ios_listview_footer_progressbar = 0x30060025;
        public static final int ios_listview_header_content = 0x30060026;
        public static final int ios_listview_header_hint_textview = 0x30060027;
        public static final int ios_listview_header_hint_textview_ext = 0x30060028;
        public static final int ios_listview_header_progressbar = 0x30060029;
        public static final int ios_listview_header_text = 0x3006002a;
        public static final int ios_listview_header_time = 0x3006002b;
        public static final int ios_listview_header_timeview = 0x3006002c;
        public static final int iv_back = 0x3006002d;
        public static final int left_yinhao = 0x30060032;
        public static final int line = 0x30060033;
        public static final int linear = 0x30060034;
        public static final int loading_msg = 0x30060036;
        public static final int match_header = 0x30060038;
        public static final int minute = 0x3006003b;
        public static final int mirror = 0x3006003c;
        public static final int month = 0x3006003d;
        public static final int noDataRootView = 0x3006003e;
        public static final int noData_tip_img = 0x3006003f;
        public static final int noData_title_view = 0x30060040;
        public static final int none = 0x30060041;
        public static final int overlay = 0x30060042;
        public static final int parent = 0x30060045;
        public static final int refresh = 0x30060051;
        public static final int remark_num = 0x30060052;
        public static final int repeat = 0x30060053;
        public static final int repurchase_num = 0x30060054;
        public static final int right_yinhao = 0x30060057;
        public static final int rl_main = 0x30060058;
        public static final int rl_right_container = 0x30060059;
        public static final int round = 0x3006005b;
        public static final int staggered_grid = 0x3006005d;
        public static final int start = 0x3006005e;
        public static final int sticky = 0x30060067;
        public static final int tag = 0x3006006a;
        public static final int tag_badge = 0x3006006b;
        public static final int tag_name = 0x3006006c;
        public static final int tag_num = 0x3006006d;
        public static final int tag_num_view = 0x3006006e;
        public static final int timepicker_input = 0x30060070;
        public static final int tv_center_title = 0x30060073;
        public static final int tv_webview_center_title = 0x30060074;
        public static final int ui_comp_ads = 0x30060075;
        public static final int ui_comp_ads_icon = 0x30060076;
        public static final int ui_comp_ads_text = 0x30060077;
        public static final int ui_comp_analysis = 0x30060078;
        public static final int ui_comp_card = 0x30060079;
        public static final int ui_comp_content = 0x3006007a;
        public static final int ui_comp_edit = 0x3006007b;
        public static final int ui_comp_goods = 0x3006007c;
        public static final int ui_comp_head_attention = 0x3006007d;
        public static final int ui_comp_head_icon = 0x3006007e;
        public static final int ui_comp_head_left = 0x3006007f;
        public static final int ui_comp_head_name = 0x30060080;
        public static final int ui_comp_head_other_info = 0x30060081;
        public static final int ui_comp_head_signature = 0x30060082;
        public static final int ui_comp_head_signatureView = 0x30060083;
        public static final int ui_comp_refresh_btn = 0x30060084;
        public static final int ui_comp_tags = 0x30060085;
        public static final int ui_comp_title = 0x30060086;
        public static final int ui_comp_todo_arrow = 0x30060087;
        public static final int ui_comp_todo_icon = 0x30060088;
        public static final int ui_comp_todo_name = 0x30060089;
        public static final int ui_comp_todo_view = 0x3006008a;
        public static final int year = 0x3006008e;
    }

    public static final class layout {
        private layout() {}

        public static final int ui_comp_cardview = 0x30070011;
        public static final int ui_comp_date_picker = 0x30070012;
        public static final int ui_comp_ios_listview_footer = 0x30070013;
        public static final int ui_comp_ios_listview_header = 0x30070014;
        public static final int ui_comp_loading_dialog = 0x30070015;
        public static final int ui_comp_loading_progress = 0x30070016;
        public static final int ui_comp_number_picker = 0x30070017;
        public static final int ui_comp_refresh_view = 0x30070018;
        public static final int ui_comp_request_status_layout = 0x30070019;
        public static final int ui_comp_texttag_view = 0x3007001a;
        public static final int ui_comp_time_picker = 0x3007001b;
        public static final int ui_comp_title_view = 0x3007001c;
        public static final int ui_comp_titlebar_default_tv = 0x3007001d;
    }

    public static final class string {
        private string() {}

        public static final int share_dialog_cancel = 0x300900c5;
        public static final int share_dialog_desc = 0x300900c6;
        public static final int share_dialog_title = 0x300900c7;
        public static final int share_item_copy = 0x300900c9;
        public static final int share_item_copy_link = 0x300900ca;
        public static final int share_item_delete = 0x300900cb;
        public static final int share_item_feed = 0x300900cd;
        public static final int share_item_im = 0x300900ce;
        public static final int share_item_others = 0x300900cf;
        public static final int share_item_preview = 0x300900d0;
        public static final int share_item_qq = 0x300900d1;
        public static final int share_item_qzone = 0x300900d2;
        public static final int share_item_sms = 0x300900d3;
        public static final int share_item_weibo = 0x300900d4;
        public static final int share_item_wx = 0x300900d5;
        public static final int share_item_wx_group = 0x300900d6;
        public static final int share_item_wx_group_l = 0x300900d7;
        public static final int share_item_wx_l = 0x300900d8;
        public static final int ui_comp_cancel = 0x300900dc;
        public static final int ui_comp_close = 0x300900dd;
        public static final int ui_comp_content_description = 0x300900de;
        public static final int ui_comp_is_loading = 0x300900df;
        public static final int ui_comp_is_refreshing = 0x300900e0;
        public static final int ui_comp_last_refresh = 0x300900e1;
        public static final int ui_comp_list_footer_more_text = 0x300900e2;
        public static final int ui_comp_loading = 0x300900e3;
        public static final int ui_comp_loading_more_content = 0x300900e4;
        public static final int ui_comp_operate_coupon = 0x300900e5;
        public static final int ui_comp_operate_diary = 0x300900e6;
        public static final int ui_comp_operate_divider = 0x300900e7;
        public static final int ui_comp_operate_goods = 0x300900e8;
        public static final int ui_comp_operate_image = 0x300900e9;
        public static final int ui_comp_operate_text = 0x300900ea;
        public static final int ui_comp_operate_vgroup = 0x300900eb;
        public static final int ui_comp_operate_video = 0x300900ec;
        public static final int ui_comp_pull_dwon_refresh = 0x300900ed;
        public static final int ui_comp_release_load_more = 0x300900ee;
        public static final int ui_comp_release_refresh_more = 0x300900ef;
        public static final int ui_default_error_tip = 0x300900f0;
        public static final int ui_no_data = 0x300900f1;
    }

    public static final class style {
        private style() {}

        public static final int LoadingDialog = 0x300a0000;
        public static final int shareDialogAnimation = 0x300a0005;
        public static final int shareDialogTheme = 0x300a0006;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] DatePicker = { 0x30020008, 0x30020049 };

        public static final int DatePicker_endYear = 0;
        public static final int DatePicker_startYear = 1;
        public static final int[] GridLayout = { 0x30020003, 0x3002000c, 0x3002000d, 0x30020047,
                0x3002004f, 0x30020050 };

        public static final int GridLayout_column_count = 0;
        public static final int GridLayout_horizontal_space = 1;
        public static final int GridLayout_horizontal_space_drawable = 2;
        public static final int GridLayout_space_drawable = 3;
        public static final int GridLayout_vertical_space = 4;
        public static final int GridLayout_vertical_space_drawable = 5;
        public static final int[] IconImageView = {  };
        public static final int[] IconTextView = { 0x3002000e, 0x3002000f, 0x30020010, 0x30020011,
                0x30020012, 0x30020013, 0x30020014, 0x30020015 };

        public static final int IconTextView_icon_bg_border = 0;
        public static final int IconTextView_icon_bg_border_color = 1;
        public static final int IconTextView_icon_bg_color = 2;
        public static final int IconTextView_icon_bg_round = 3;
        public static final int IconTextView_icon_bg_style = 4;
        public static final int IconTextView_icon_color = 5;
        public static final int IconTextView_icon_size = 6;
        public static final int IconTextView_icon_text = 7;
        public static final int[] PagerSlidingTabStrip = { 0x3002001d, 0x3002001e, 0x3002001f,
                0x30020020, 0x30020021, 0x30020022, 0x30020023, 0x30020024, 0x30020025, 0x30020026,
                0x30020027, 0x30020028, 0x30020029, 0x3002002a, 0x3002002b, 0x3002002c };

        public static final int PagerSlidingTabStrip_pstsDividerColor = 0;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 1;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 2;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 4;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 5;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 6;
        public static final int PagerSlidingTabStrip_pstsTabLengthPercent = 7;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 8;
        public static final int PagerSlidingTabStrip_pstsTabTextColor = 9;
        public static final int PagerSlidingTabStrip_pstsTabTextColorStateList = 10;
        public static final int PagerSlidingTabStrip_pstsTabTextSize = 11;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 12;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 13;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 14;
        public static final int PagerSlidingTabStrip_pstsUnderlinePaddingLeftRight = 15;
        public static final int[] RoundedImageView = { 16843037, 0x3002002e, 0x3002002f, 0x30020030,
                0x30020031, 0x30020032, 0x30020033, 0x30020034, 0x30020035, 0x30020036, 0x30020037,
                0x30020038, 0x30020039 };

        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_border_color = 1;
        public static final int RoundedImageView_riv_border_width = 2;
        public static final int RoundedImageView_riv_corner_radius = 3;
        public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
        public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
        public static final int RoundedImageView_riv_corner_radius_top_left = 6;
        public static final int RoundedImageView_riv_corner_radius_top_right = 7;
        public static final int RoundedImageView_riv_mutate_background = 8;
        public static final int RoundedImageView_riv_oval = 9;
        public static final int RoundedImageView_riv_tile_mode = 10;
        public static final int RoundedImageView_riv_tile_mode_x = 11;
        public static final int RoundedImageView_riv_tile_mode_y = 12;
        public static final int[] ScaleImageView = { 0x3002003a, 0x3002003b };

        public static final int ScaleImageView_scale_side = 0;
        public static final int ScaleImageView_scale_value = 1;
        public static final int[] SharePanel = { 0x3002001b, 0x3002001c };

        public static final int SharePanel_panel_columns = 0;
        public static final int SharePanel_panel_rowSpace = 1;
        public static final int[] TitlebarView = { 0x30020005, 0x30020006, 0x30020007, 0x30020019,
                0x3002003c, 0x3002003d, 0x3002004a, 0x3002004b, 0x3002004c };

        public static final int TitlebarView_drawableLeft = 0;
        public static final int TitlebarView_drawablePadding = 1;
        public static final int TitlebarView_drawableRight = 2;
        public static final int TitlebarView_leftIamgeResource = 3;
        public static final int TitlebarView_showCloseMenu = 4;
        public static final int TitlebarView_showLeftButton = 5;
        public static final int TitlebarView_titleColor = 6;
        public static final int TitlebarView_titleName = 7;
        public static final int TitlebarView_titleSize = 8;
        public static final int[] superslim_GridSLM = { 0x3002003e, 0x3002003f };

        public static final int superslim_GridSLM_slm_grid_columnWidth = 0;
        public static final int superslim_GridSLM_slm_grid_numColumns = 1;
        public static final int[] superslim_LayoutManager = { 0x30020040, 0x30020041, 0x30020042,
                0x30020043, 0x30020044, 0x30020045 };

        public static final int superslim_LayoutManager_slm_headerDisplay = 0;
        public static final int superslim_LayoutManager_slm_isHeader = 1;
        public static final int superslim_LayoutManager_slm_section_firstPosition = 2;
        public static final int superslim_LayoutManager_slm_section_headerMarginEnd = 3;
        public static final int superslim_LayoutManager_slm_section_headerMarginStart = 4;
        public static final int superslim_LayoutManager_slm_section_sectionManager = 5;
        public static final int[] textDegree = { 0x30020004, 0x3002004d, 0x3002004e };

        public static final int textDegree_degree = 0;
        public static final int textDegree_transX = 1;
        public static final int textDegree_transY = 2;
    }
}
