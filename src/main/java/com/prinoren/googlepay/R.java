package com.prinoren.googlepay;

public final class R {
    private R() {}

    public static final class array {
        public static final int sdk_game_lifecycle = 2130903040;

        private array() {}
    }

    public static final class integer {
        public static final int mgChannelId = 2131361797;
        public static final int mgChannelIdSecond = 2131361798;
        public static final int pay_channel_id = 2131361800;

        private integer() {}
    }

    public static final class string {
        public static final int pay_presenter = 2131689640;
        public static final int tips_notsupport_googlepay = 2131689685;
        public static final int tracker_name = 2131689693;

        private string() {}
    }
}
