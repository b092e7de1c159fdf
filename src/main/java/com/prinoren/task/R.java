package com.prinoren.task;

public final class R {
    private R() {}

    public static final class array {
        public static final int thirdAuthPresenters = 2130903041;

        private array() {}
    }
}
