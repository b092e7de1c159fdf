package com.prinoren.web.play;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int sdk_game_lifecycle = 0x7f030000;

        private array() {
        }
    }

    public static final class integer {
        public final static int mgChannelId = 0x7f0a0005;
        public final static int mgChannelIdSecond = 0x7f0a0006;
        public final static int pay_channel_id = 0x7f0a0008;

        private integer() {
        }
    }

    public static final class string {
        public static final int pay_presenter = 0x7f0f00a8;
        public static final int tips_play_web = 0x7f0f00d6;
        public static final int tracker_name = 0x7f0f00dd;

        private string() {
        }
    }
}
