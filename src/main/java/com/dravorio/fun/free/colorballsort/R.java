package com.dravorio.fun.free.colorballsort;

public final class R {
    private R() {
    }

    public static final class color {
        public static int app_icon_background = 2131099685;

        private color() {
        }
    }

    public static final class id {
        public static int unitySurfaceView = 2131362509;

        private id() {
        }
    }

    public static final class mipmap {
        public static int app_icon = 2131689472;
        public static int app_icon_foreground = 2131689473;
        public static int app_icon_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886165;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886181;
        public static int game_view_content_description = 2131886275;
        public static int gcm_defaultSenderId = 2131886276;
        public static int google_api_key = 2131886277;
        public static int google_app_id = 2131886278;
        public static int google_crash_reporting_api_key = 2131886279;
        public static int google_storage_bucket = 2131886280;
        public static int project_id = 2131886338;

        private string() {
        }
    }

    public static final class style {
        public static int BaseUnityTheme = 2131951812;
        public static int UnityThemeSelector = 2131951973;
        public static int UnityThemeSelector_Translucent = 2131951974;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132082692;

        private xml() {
        }
    }
}
