package com.renrinex.android.asdk.core;

public final class R {
    private R() { }

    public static final class animator {
        private animator() { }

        public static int state_unelevated = 2130837536;
    }

    public static final class attr {
        private attr() { }

        public static int colorBackgroundPrimary = 2130968869;

        public static int colorBackgroundSecondary = 2130968870;

        public static int colorStroke = 2130968903;

        public static int coretype = 2130968951;

        public static int textColorPrimary = 2130969893;

        public static int textColorTertiary = 2130969895;
    }

    public static final class color {
        private color() { }

        public static int background_activity_transparent = 2131099712;

        public static int bazar_violet = 2131099717;

        public static int button_background = 2131099729;

        public static int button_bg_blue = 2131099730;

        public static int button_stroke = 2131099733;

        public static int button_text = 2131099734;

        public static int greyscale_000 = 2131099839;

        public static int greyscale_100 = 2131099840;

        public static int greyscale_400 = 2131099841;

        public static int greyscale_500 = 2131099842;

        public static int greyscale_800 = 2131099843;

        public static int greyscale_900 = 2131099844;

        public static int login_text_name_color = 2131099868;

        public static int login_text_tips_color = 2131099869;

        public static int login_title_color = 2131099870;

        public static int pay_webview_toolbar_background = 2131100347;

        public static int pay_webview_toolbar_foreground = 2131100348;
    }

    public static final class dimen {
        private dimen() { }

        public static int margin_l = 2131165719;

        public static int margin_s = 2131165720;

        public static int margin_xs = 2131165721;

        public static int margin_xxl = 2131165722;

        public static int padding_xs = 2131165972;

        public static int pay_webview_toolbar_title_size = 2131165973;

        public static int radius_xxl = 2131166101;
    }

    public static final class drawable {
        private drawable() { }

        public static int back_icon = 2131230984;

        public static int bg_channel_select_item_icon = 2131230986;

        public static int bg_channel_select_item_select = 2131230987;

        public static int bg_channel_select_item_unselect = 2131230988;

        public static int bg_channel_select_pay_btn = 2131230989;

        public static int bg_dialog = 2131230990;

        public static int bg_login_method_item = 2131230991;

        public static int default_placeholder = 2131231047;

        public static int down_arrow = 2131231055;

        public static int ic_close = 2131231106;

        public static int icon_close = 2131231121;

        public static int img_permissions = 2131231122;

        public static int lang_bg = 2131231123;

        public static int login_bg = 2131231124;

        public static int rounded_top_corners_bg = 2131231256;

        public static int renrinex_icon = 2131231266;

        public static int renrinex_text = 2131231267;
    }

    public static final class font {
        private font() { }

        public static int tt_fors_demibold = 2131296267;

        public static int tt_fors_medium = 2131296268;
    }

    public static final class id {
        private id() { }

        public static int bAgree = 2131362243;

        public static int bNotAgree = 2131362244;

        public static int channel_select_close = 2131362316;

        public static int channel_select_item_channel_icon = 2131362317;

        public static int channel_select_item_channel_name = 2131362318;

        public static int channel_select_play = 2131362319;

        public static int channel_select_product_icon = 2131362320;

        public static int channel_select_product_name = 2131362321;

        public static int channel_select_product_price = 2131362322;

        public static int channel_select_product_recycler_view = 2131362323;

        public static int channel_select_root = 2131362324;

        public static int clean_more_func_app_clean = 2131362334;

        public static int close_button = 2131362342;

        public static int contact_us_view = 2131362364;

        public static int game_name = 2131362470;

        public static int get_verify_code = 2131362471;

        public static int go_login = 2131362475;

        public static int huawei_id_auth_button = 2131362493;

        public static int huawei_logout = 2131362494;

        public static int iPermissions = 2131362505;

        public static int key_data_package = 2131362542;

        public static int loading = 2131362558;

        public static int login_methods_icon = 2131362563;

        public static int login_methods_list = 2131362564;

        public static int login_methods_text = 2131362565;

        public static int mail = 2131362574;

        public static int password = 2131362688;

        public static int password_check = 2131362689;

        public static int progressBar = 2131362707;

        public static int register_button = 2131362718;

        public static int root = 2131362731;

        public static int sBottom = 2131362738;

        public static int sTop = 2131362739;

        public static int system = 2131362816;

        public static int title_area = 2131362870;

        public static int title_tips = 2131362876;

        public static int tool_bar = 2131362879;

        public static int tvTitle = 2131362895;

        public static int vBackground = 2131362915;

        public static int verify_code = 2131362916;

        public static int web_view = 2131362937;

        public static int web_view_container = 2131362938;

        public static int x5 = 2131362948;
    }

    public static final class layout {
        private layout() { }

        public static int activity_auth = 2131558428;

        public static int activity_error_dialog = 2131558430;

        public static int activity_huawei_pay = 2131558431;

        public static int activity_pay = 2131558432;

        public static int activity_permission_dialog = 2131558433;

        public static int channel_select_portrait_activity = 2131558571;

        public static int dialog_activity = 2131558595;

        public static int find_account_activity = 2131558596;

        public static int item_channel_select = 2131558622;

        public static int login_activity = 2131558623;

        public static int login_activity_item_size_1 = 2131558624;

        public static int login_method_item = 2131558625;

        public static int login_method_item_land_1 = 2131558626;

        public static int login_method_item_land_2 = 2131558627;

        public static int pay_webview_activity = 2131558710;

        public static int pay_webview_half_screen_activity = 2131558711;

        public static int register_activity = 2131558751;
    }

    public static final class string {
        private string() { }

        public static int already_have_an_account = 2131886261;

        public static int app_name = 2131886265;

        public static int authorize_and_log_in = 2131886279;

        public static int auto_play_switch_change = 2131886280;

        public static int button_cancel = 2131886283;

        public static int button_download_jalnotro = 2131886284;

        public static int cancel = 2131886293;

        public static int channel_select_notice_more = 2131886294;

        public static int channel_select_pay_now = 2131886295;

        public static int channel_select_title = 2131886296;

        public static int common_all_in_settings = 2131886332;

        public static int common_not_now = 2131886356;

        public static int contact_us_s = 2131886362;

        public static int find_account_tips = 2131886389;

        public static int go_to_login_buff = 2131886404;

        public static int lifecycle_not_matched = 2131886448;

        public static int log_in_to_BuffBuff = 2131886451;

        public static int login_failed = 2131886452;

        public static int login_to_start_game = 2131886453;

        public static int no = 2131886529;

        public static int ok = 2131886542;

        public static int open_external_app_dialog_content = 2131886543;

        public static int open_external_app_dialog_title = 2131886544;

        public static int recyclerview_old_version_tips = 2131886642;

        public static int retry = 2131886647;

        public static int rustore_not_install_no_button = 2131886664;

        public static int rustore_not_install_ok_button = 2131886665;

        public static int rustore_not_install_tip = 2131886666;

        public static int rustore_payment_timeout_dialog_content = 2131886667;

        public static int rustore_payment_timeout_dialog_title = 2131886668;

        public static int sorry = 2131886685;

        public static int text_app_not_installed = 2131886688;

        public static int text_app_old_app_installed = 2131886689;

        public static int title_permission_floating_window = 2131886690;

        public static int video_report_switch_change = 2131886719;

        public static int web_channel_checking_payment_result = 2131886721;

        public static int web_channel_give_up_dialog_content = 2131886722;

        public static int web_channel_give_up_dialog_title = 2131886723;

        public static int web_channel_payment_result_not_found = 2131886724;

        public static int web_channel_result_dialog_content = 2131886725;

        public static int web_channel_result_dialog_title = 2131886726;

        public static int yes = 2131886730;

        public static int you_have_not_logged = 2131886733;
    }

    public static final class style {
        private style() { }

        public static int JalnoTroSdk_Theme_Base = 2131951625;

        public static int JalnoTroSdk_Theme_Dialog = 2131951626;

        public static int JalnoTroSdk_Theme_Transparent = 2131951627;

        public static int AppTheme_Dialog = 2131951630;

        public static int AppTheme_Dialog1 = 2131951631;

        public static int AppTheme_Transparent = 2131951632;

        public static int AppTheme_TransparentDialogTheme = 2131951633;

        public static int ShapeAppearance_App_Button_Large = 2131951971;

        public static int TextAppearance_App = 2131952034;

        public static int TextAppearance_App_Button_Large = 2131952035;

        public static int TextAppearance_App_H3 = 2131952036;

        public static int TextAppearance_App_H3_Demibold = 2131952037;

        public static int TextAppearance_App_P1 = 2131952038;

        public static int TextAppearance_App_P1_Medium = 2131952039;

        public static int ThemeOverlay_App_Button_Primary = 2131952273;

        public static int ThemeOverlay_App_Button_Tertiary2 = 2131952274;

        public static int Widget_App_Button = 2131952379;

        public static int Widget_App_Button_Large = 2131952380;

        public static int Widget_App_Button_Large_Primary = 2131952381;

        public static int Widget_App_Button_Large_Tertiary2 = 2131952382;
    }

    public static final class styleable {
        private styleable() { }

        public static int[] CustomWebView = { 2130968951 };

        public static int CustomWebView_coretype;
    }

    public static final class xml {
        private xml() { }

        public static int backup_rules = 2132082689;

        public static int data_extraction_rules = 2132082691;

        public static int network_security_config = 2132082695;
    }
}
