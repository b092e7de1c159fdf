package com.prinoren.seaui.res;

public final class R {
    private R() {}

    public static final class color {
        public static final int bg_mask = 2131099682;
        public static final int bgcolor_default = 2131099685;
        public static final int bgcolor_disable = 2131099686;
        public static final int bgcolor_ripple = 2131099687;
        public static final int bgcolor_select = 2131099688;
        public static final int btncolor_loginitem = 2131099699;
        public static final int btntextcolor_default = 2131099700;
        public static final int btntextcolor_loginitem = 2131099701;
        public static final int btntextcolor_theme = 2131099702;
        public static final int color_clickable = 2131099714;
        public static final int et_cursor_color = 2131099750;
        public static final int solidcolor_hightlight = 2131099784;
        public static final int strokecolor_code = 2131099785;
        public static final int strokecolor_code_light = 2131099786;
        public static final int strokecolor_default = 2131099787;
        public static final int textcolor_code = 2131099796;
        public static final int textcolor_default = 2131099797;
        public static final int textcolor_disable = 2131099798;
        public static final int textcolor_hint_default = 2131099799;
        public static final int textcolor_option = 2131099800;
        public static final int textcolor_protocol = 2131099801;
        public static final int textcolor_tips = 2131099802;
        public static final int underline = 2131099831;

        private color() {}
    }

    public static final class drawable {
        public static final int bg_page_banner = 2131230807;
        public static final int bg_page_star = 2131230808;
        public static final int checkbox_checked = 2131230826;
        public static final int checkbox_uncheck = 2131230827;
        public static final int icon_area = 2131230880;
        public static final int icon_back = 2131230881;
        public static final int icon_back_lb = 2131230882;
        public static final int icon_bg_select = 2131230884;
        public static final int icon_bind_account = 2131230885;
        public static final int icon_bind_phone = 2131230886;
        public static final int icon_change_pwd = 2131230887;
        public static final int icon_close = 2131230888;
        public static final int icon_close_lb = 2131230889;
        public static final int icon_code = 2131230891;
        public static final int icon_copy = 2131230892;
        public static final int icon_cs = 2131230893;
        public static final int icon_cs_manual = 2131230894;
        public static final int icon_del = 2131230895;
        public static final int icon_discord = 2131230896;
        public static final int icon_dropdown = 2131230897;
        public static final int icon_email = 2131230898;
        public static final int icon_group = 2131230899;
        public static final int icon_login_facebook = 2131230900;
        public static final int icon_login_google = 2131230901;
        public static final int icon_login_guest = 2131230902;
        public static final int icon_login_huawei = 2131230903;
        public static final int icon_login_ld = 2131230904;
        public static final int icon_login_naver = 2131230905;
        public static final int icon_login_oppo = 2131230906;
        public static final int icon_login_platform = 2131230907;
        public static final int icon_login_qoo = 2131230908;
        public static final int icon_phone = 2131230909;
        public static final int icon_pwd = 2131230910;
        public static final int icon_pwd_see = 2131230911;
        public static final int icon_pwd_unsee = 2131230913;
        public static final int icon_qa = 2131230914;
        public static final int icon_switch = 2131230915;
        public static final int icon_vip_activity = 2131230916;
        public static final int icon_vip_avatar = 2131230917;
        public static final int icon_vip_center = 2131230918;
        public static final int icon_vip_contactus = 2131230919;
        public static final int icon_vip_gift = 2131230920;
        public static final int icon_vip_line = 2131230921;
        public static final int icon_vip_service = 2131230922;
        public static final int icon_web_pay = 2131230923;
        public static final int icon_whatapp = 2131230924;
        public static final int splash_logo = 2131230960;

        private drawable() {}
    }
}
