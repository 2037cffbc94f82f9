package com.iap.sdk.billingclient;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int custom_round_bottom_left = 2130968982;
        public static int custom_round_bottom_right = 2130968983;
        public static int custom_round_top_left = 2130968984;
        public static int custom_round_top_right = 2130968985;

        private attr() {
        }
    }

    public static final class id {
        public static int alertTitle = 2131362205;
        public static int bar_account = 2131362251;
        public static int bar_back = 2131362252;
        public static int bar_title = 2131362253;
        public static int button1 = 2131362282;
        public static int button2 = 2131362283;
        public static int close = 2131362341;
        public static int coupon_web_view = 2131362377;
        public static int dialog_web_view = 2131362399;
        public static int edge_bar = 2131362425;
        public static int float_ball = 2131362459;
        public static int float_ball_label_txt = 2131362460;
        public static int float_ball_label_view = 2131362461;
        public static int float_red_point_left = 2131362462;
        public static int float_red_point_right = 2131362463;
        public static int iap_view_layout = 2131362506;
        public static int image = 2131362517;
        public static int img = 2131362520;
        public static int ll_layout = 2131362557;
        public static int message = 2131362600;
        public static int panel_web_view = 2131362682;
        public static int progress = 2131362706;
        public static int progress_layout = 2131362711;
        public static int tip_text = 2131362867;
        public static int triangle = 2131362894;
        public static int web_close = 2131362929;
        public static int web_view = 2131362937;
        public static int web_view_head = 2131362939;

        private id() {
        }
    }

    public static final class string {
        public static int iap_pay_cancel = 2131886440;
        public static int iap_pay_continue = 2131886441;
        public static int iap_retain_message = 2131886442;

        private string() {
        }
    }

    public static final class dimen {
        private dimen() {
        }

        public static int d0_3 = 2131165309;
        public static int d0_5 = 2131165310;
        public static int d0_7 = 2131165311;
        public static int d1 = 2131165312;
        public static int d10 = 2131165313;
        public static int d100 = 2131165314;
        public static int d102 = 2131165315;
        public static int d11 = 2131165316;
        public static int d112 = 2131165317;
        public static int d115 = 2131165318;
        public static int d12 = 2131165319;
        public static int d120 = 2131165320;
        public static int d1200 = 2131165321;
        public static int d127 = 2131165322;
        public static int d13 = 2131165323;
        public static int d133 = 2131165324;
        public static int d14 = 2131165325;
        public static int d146 = 2131165326;
        public static int d15 = 2131165327;
        public static int d152 = 2131165328;
        public static int d153 = 2131165329;
        public static int d16 = 2131165330;
        public static int d1600 = 2131165331;
        public static int d166 = 2131165332;
        public static int d167 = 2131165333;
        public static int d168 = 2131165334;
        public static int d17 = 2131165335;
        public static int d176 = 2131165336;
        public static int d18 = 2131165337;
        public static int d182 = 2131165338;
        public static int d185 = 2131165339;
        public static int d186 = 2131165340;
        public static int d187 = 2131165341;
        public static int d189 = 2131165342;
        public static int d19 = 2131165343;
        public static int d190 = 2131165344;
        public static int d193 = 2131165345;
        public static int d2 = 2131165346;
        public static int d20 = 2131165347;
        public static int d207 = 2131165348;
        public static int d21 = 2131165349;
        public static int d22 = 2131165350;
        public static int d223 = 2131165351;
        public static int d224 = 2131165352;
        public static int d225 = 2131165353;
        public static int d23 = 2131165354;
        public static int d239 = 2131165355;
        public static int d24 = 2131165356;
        public static int d25 = 2131165357;
        public static int d26 = 2131165358;
        public static int d266 = 2131165359;
        public static int d27 = 2131165360;
        public static int d275 = 2131165361;
        public static int d28 = 2131165362;
        public static int d283 = 2131165363;
        public static int d284 = 2131165364;
        public static int d289 = 2131165365;
        public static int d291 = 2131165366;
        public static int d298 = 2131165367;
        public static int d299 = 2131165368;
        public static int d3 = 2131165369;
        public static int d30 = 2131165370;
        public static int d32 = 2131165371;
        public static int d320 = 2131165372;
        public static int d333 = 2131165373;
        public static int d34 = 2131165374;
        public static int d35 = 2131165375;
        public static int d36 = 2131165376;
        public static int d360 = 2131165377;
        public static int d363 = 2131165378;
        public static int d37 = 2131165379;
        public static int d38 = 2131165380;
        public static int d382 = 2131165381;
        public static int d39 = 2131165382;
        public static int d390 = 2131165383;
        public static int d393 = 2131165384;
        public static int d394 = 2131165385;
        public static int d395 = 2131165386;
        public static int d396 = 2131165387;
        public static int d397 = 2131165388;
        public static int d4 = 2131165389;
        public static int d40 = 2131165390;
        public static int d406 = 2131165391;
        public static int d42 = 2131165392;
        public static int d420 = 2131165393;
        public static int d426 = 2131165394;
        public static int d43 = 2131165395;
        public static int d44 = 2131165396;
        public static int d440 = 2131165397;
        public static int d45 = 2131165398;
        public static int d47 = 2131165399;
        public static int d49 = 2131165400;
        public static int d5 = 2131165401;
        public static int d50 = 2131165402;
        public static int d500 = 2131165403;
        public static int d51 = 2131165404;
        public static int d52 = 2131165405;
        public static int d529 = 2131165406;
        public static int d55 = 2131165407;
        public static int d56 = 2131165408;
        public static int d564 = 2131165409;
        public static int d58 = 2131165410;
        public static int d59 = 2131165411;
        public static int d6 = 2131165412;
        public static int d60 = 2131165413;
        public static int d600 = 2131165414;
        public static int d61 = 2131165415;
        public static int d64 = 2131165416;
        public static int d65 = 2131165417;
        public static int d67 = 2131165418;
        public static int d69 = 2131165419;
        public static int d7 = 2131165420;
        public static int d70 = 2131165421;
        public static int d72 = 2131165422;
        public static int d720 = 2131165423;
        public static int d74 = 2131165424;
        public static int d75 = 2131165425;
        public static int d77 = 2131165426;
        public static int d8 = 2131165427;
        public static int d80 = 2131165428;
        public static int d800 = 2131165429;
        public static int d812 = 2131165430;
        public static int d82 = 2131165431;
        public static int d87 = 2131165432;
        public static int d9 = 2131165433;
        public static int d900 = 2131165434;
        public static int d94 = 2131165435;
        public static int d95 = 2131165436;
        public static int d96 = 2131165437;
        public static int d98 = 2131165438;
        public static int d99 = 2131165439;
        public static int s1 = 2131166102;
        public static int s10 = 2131166103;
        public static int s11 = 2131166104;
        public static int s12 = 2131166105;
        public static int s13 = 2131166106;
        public static int s14 = 2131166107;
        public static int s15 = 2131166108;
        public static int s16 = 2131166109;
        public static int s18 = 2131166110;
        public static int s19 = 2131166111;
        public static int s20 = 2131166112;
        public static int s22 = 2131166113;
        public static int s23 = 2131166114;
        public static int s26 = 2131166115;
        public static int s28 = 2131166116;
        public static int s30 = 2131166117;
        public static int s33 = 2131166118;
        public static int s36 = 2131166119;
        public static int s40 = 2131166120;
        public static int s49 = 2131166121;
        public static int s53 = 2131166122;
    }

    public static final class color {
        public static int color_00C27E = 2131099742;
        public static int color_0F000000 = 2131099743;
        public static int color_bg = 2131099744;
        public static int color_black = 2131099745;
        public static int color_landscape_panel_close_bg = 2131099746;
        public static int color_message = 2131099747;
        public static int color_panel_close_arrow = 2131099748;
        public static int color_portrait_panel_close_bg = 2131099749;
        public static int color_red = 2131099750;
        public static int color_title = 2131099751;

        private color() {
        }
    }

    public static final class drawable {
        private drawable() {
        }

        public static int iap_alert_bottom_dialog_bg = 2131231080;
        public static int iap_float_ball_default = 2131231081;
        public static int iap_float_ball_icon = 2131231082;
        public static int iap_float_bar = 2131231083;
        public static int iap_float_close_img = 2131231084;
        public static int iap_float_label_bg = 2131231085;
        public static int iap_float_toast_close = 2131231086;
        public static int iap_gray_btn_bg = 2131231087;
        public static int iap_green_btn_bg = 2131231088;
        public static int iap_green_btn_bg_disable = 2131231089;
        public static int iap_green_btn_bg_normal = 2131231090;
        public static int iap_landscape_float_panel_close = 2131231091;
        public static int iap_left_triangle = 2131231092;
        public static int iap_logo_empty_icon = 2131231093;
        public static int iap_portrait_float_panel_close = 2131231094;
        public static int iap_red_label_bg = 2131231095;
        public static int iap_right_triangle = 2131231096;
        public static int iap_sdk_bar_back_icon = 2131231097;
        public static int iap_webview_shape = 2131231098;
    }

    public static final class layout {
        private layout() {
        }

        public static int iap_activity_webview = 2131558610;
        public static int iap_alert_dialog_view = 2131558611;
        public static int iap_dialog_activity_webview = 2131558612;
        public static int iap_float_coupon_view = 2131558613;
        public static int iap_float_image_view_land = 2131558614;
        public static int iap_float_image_view_port = 2131558615;
        public static int iap_float_panel_view_land = 2131558616;
        public static int iap_float_panel_view_port = 2131558617;
        public static int iap_float_toast_view = 2131558618;
        public static int iap_floating_ball_left_view = 2131558619;
        public static int iap_floating_ball_right_view = 2131558620;
        public static int iap_normal_title_view = 2131558621;
    }

    public static final class anim {
        private anim() {
        }

        public static int iap_center_float_enter = 2130772018;
        public static int iap_center_float_exit = 2130772019;
        public static int iap_top_toast_enter = 2130772020;
        public static int iap_top_toast_exit = 2130772021;
    }

    public static final class xml {
        private xml() {
        }

        public static int network_security_config = 2132082695;
    }

    public static final class style {
        private style() {
        }

        public static int Iap_Float_Center = 2131951910;
        public static int Iap_Float_Toast = 2131951911;
        public static int Iap_Payment = 2131951912;
        public static int Iap_Payment_AlertDialog = 2131951913;
        public static int Iap_Payment_AlertDialog_Message = 2131951914;
        public static int Iap_Payment_AlertDialog_Title = 2131951915;
        public static int Iap_Payment_Button = 2131951916;
        public static int Iap_Payment_Button_Gray = 2131951917;
        public static int Iap_Payment_Button_Green = 2131951918;
        public static int NormalActivity = 2131951939;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] RoundFrameLayout = {2130968982, 2130968983, 2130968984,
                2130968985};
        public static int RoundFrameLayout_custom_round_bottom_left = 0x0;
        public static int RoundFrameLayout_custom_round_bottom_right = 0x1;
        public static int RoundFrameLayout_custom_round_top_left = 0x2;
        public static int RoundFrameLayout_custom_round_top_right = 0x3;
    }
}
