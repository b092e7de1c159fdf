package com.prinoren.google;

public final class R {
    private R() {}

    public static final class string {
        public static final int achievements_exception = 2131689499;
        public static final int games_app_id = 2131689603;
        public static final int leaderboards_exception = 2131689610;
        public static final int players_exception = 2131689643;

        private string() {}
    }
}
