package com.prinoren.facebook;

public final class R {
    private R() {}

    public static final class color {
        public static final int colorAccent = 2131099711;
        public static final int colorPrimary = 2131099712;
        public static final int colorPrimaryDark = 2131099713;

        private color() {}
    }

    public static final class string {
        public static final int facebook_app_id = 2131689590;
        public static final int facebook_authorities = 2131689591;
        public static final int facebook_client_token = 2131689592;
        public static final int fb_login_protocol_scheme = 2131689596;
        public static final int tips_fb_share_needfbclient = 2131689680;

        private string() {}
    }
}
