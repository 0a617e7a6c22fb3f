package com.landaRen.Nap.resources;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0f0020;
        public static final int game_view_content_description = 0x7f0f0091;

        private string() {
        }
    }
}
