package com.velvara.mobile.utility;

public final class R {

    private R() {

    }

    public static final class color {

        private color() {

        }

        public static final int colorAccent = 0x7f050056;

        public static final int colorPrimary = 0x7f050057;

        public static final int colorPrimaryDark = 0x7f050058;
    }
}
