package com.taldalia.fesushare;

public final class R {
    public static final class anim {
        public static final int pophidden_anim = 0x7f020000;
        public static final int popshow_anim = 0x7f020001;
    }
    public static final class attr {
        public static final int colorAccent = 0x7f010000;
        public static final int colorPrimary = 0x7f010001;
        public static final int colorPrimaryDark = 0x7f010002;
    }
    public static final class color {
        public static final int colorAccent = 0x7f040026;
        public static final int colorPrimary = 0x7f040027;
        public static final int colorPrimaryDark = 0x7f040028;
        public static final int taldalia_transparent_color = 0x7f040000;
        public static final int taldalia_whiteBackground = 0x7f040001;
        public static final int sygame_inputdialog_transparent_color = 0x7f040077;
        public static final int transparent_color = 0x7f04007a;
    }
    public static final class drawable {
        public static final int activity_background_white = 0x7f060000;
        public static final int app_banner = 0x7f060054;
        public static final int app_icon = 0x7f060055;
        public static final int download = 0x7f060001;
        public static final int qqshare = 0x7f060002;
        public static final int qqzone = 0x7f060003;
        public static final int taldalia_app_icon = 0x7f060004;
        public static final int taldalia_background_blue = 0x7f0600ce;
        public static final int taldalia_background_grey = 0x7f0600cf;
        public static final int taldalia_background_grey_1 = 0x7f0600d0;
        public static final int taldalia_background_grey_2 = 0x7f0600d1;
        public static final int taldalia_background_white = 0x7f0600d2;
        public static final int taldalia_background_white_1 = 0x7f0600d3;
        public static final int taldalia_blue_line_nor = 0x7f0600d4;
        public static final int taldalia_button_background_blue = 0x7f060005;
        public static final int taldalia_button_background_white = 0x7f060006;
        public static final int taldalia_selector_dialog_cancel_blue_line = 0x7f0600d5;
        public static final int sygame_splash = 0x7f0600d6;
        public static final int timeline = 0x7f060007;
        public static final int u8_splash = 0x7f060008;
        public static final int utils_toast_bg = 0x7f0600ea;
        public static final int vector = 0x7f060009;
        public static final int wxshare = 0x7f06000a;
    }
    public static final class id {
        public static final int btn_customer_service = 0x7f070052;
        public static final int btn_demo = 0x7f070053;
        public static final int btn_forum = 0x7f070055;
        public static final int btn_getCurrChannel = 0x7f070056;
        public static final int btn_getSubChannel = 0x7f070057;
        public static final int btn_main_bind_id = 0x7f070059;
        public static final int btn_main_bind_phone = 0x7f07005a;
        public static final int btn_main_center = 0x7f07005b;
        public static final int btn_main_exit = 0x7f07005c;
        public static final int btn_main_init = 0x7f07005d;
        public static final int btn_main_login = 0x7f07005e;
        public static final int btn_main_logout = 0x7f07005f;
        public static final int btn_main_pay = 0x7f070060;
        public static final int btn_main_queryAge = 0x7f070061;
        public static final int btn_main_realname = 0x7f070062;
        public static final int btn_main_submit = 0x7f070063;
        public static final int btn_main_switch = 0x7f070064;
        public static final int btn_scan = 0x7f070065;
        public static final int btn_share = 0x7f070066;
        public static final int btn_visitor = 0x7f070067;
        public static final int cancel_tv = 0x7f0701aa;
        public static final int content = 0x7f0701a3;
        public static final int dialog_message = 0x7f0701ad;
        public static final int dismiss = 0x7f0701ac;
        public static final int img_download = 0x7f0701a9;
        public static final int open_from_camera = 0x7f0701a4;
        public static final int privacy_content = 0x7f07011a;
        public static final int privacy_content_layout = 0x7f07011b;
        public static final int privacy_hint_icon = 0x7f0701af;
        public static final int privacy_title = 0x7f07011c;
        public static final int privacy_title_layout = 0x7f0701ae;
        public static final int qq_share = 0x7f0701a7;
        public static final int sy_btn = 0x7f070170;
        public static final int sy_btn_agree = 0x7f070171;
        public static final int sy_btn_disagree = 0x7f070172;
        public static final int sy_btn_protocol = 0x7f070173;
        public static final int tl_share = 0x7f0701a6;
        public static final int tv_agreement_content = 0x7f070189;
        public static final int u8_splash_img = 0x7f0701b1;
        public static final int u8_splash_layout = 0x7f0701b0;
        public static final int unitySurfaceView = 0x7f07018d;
        public static final int utvBottomIconView = 0x7f070194;
        public static final int utvLeftIconView = 0x7f070195;
        public static final int utvRightIconView = 0x7f070196;
        public static final int utvTopIconView = 0x7f070197;
        public static final int webid_view = 0x7f0701ab;
        public static final int wv_protocol_content = 0x7f0701a2;
        public static final int wx_share = 0x7f0701a5;
        public static final int zone_share = 0x7f0701a8;
    }
    public static final class layout {
        public static final int activity_main = 0x7f09001c;
        public static final int bottom_sheet_layout = 0x7f090000;
        public static final int lelangf_activity_webid = 0x7f090001;
        public static final int pop_layout = 0x7f090002;
        public static final int taldalia_alter_dialog = 0x7f090003;
        public static final int taldalia_privacy_landscape = 0x7f090064;
        public static final int taldalia_privacy_landscape_protocol = 0x7f090065;
        public static final int taldalia_privacy_portrait = 0x7f090066;
        public static final int taldalia_privacy_portrait_protocol = 0x7f090067;
        public static final int u8_splash = 0x7f090004;
        public static final int utils_toast_view = 0x7f09006a;
    }
    public static final class mipmap {
        public static final int app_icon = 0x7f0a0000;
        public static final int app_icon_round = 0x7f0a0001;
    }
    public static final class raw {
        public static final int sygame_splash_video = 0x7f0b0001;
    }
    public static final class string {
        public static final int app_name = 0x7f0c0027;
        public static final int fsdlkjfl = 0x7f0c002c;
        public static final int game_view_content_description = 0x7f0c002d;
        public static final int identifier_hiad_str_2 = 0x7f0c0001;
        public static final int identifier_hiad_str_3 = 0x7f0c0002;
        public static final int sy_app_name = 0x7f0c00ac;
        public static final int vivo_app_name = 0x7f0c0000;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0d0005;
        public static final int BaseUnityTheme = 0x7f0d0091;
        public static final int MyPopWindowAnim = 0x7f0d0000;
        public static final int SygameInputDialogTransparent = 0x7f0d00b1;
        public static final int SygameWellcomeDialogStyle = 0x7f0d00b2;
        public static final int UnityThemeSelector = 0x7f0d0108;
        public static final int UnityThemeSelector_Translucent = 0x7f0d0109;
    }
    public static final class xml {
        public static final int backup_rules = 0x7f0f0002;
        public static final int data_extraction_rules = 0x7f0f0003;
        public static final int file_paths = 0x7f0f0000;
        public static final int network_config = 0x7f0f0001;
    }
}
