package com.fenlazo;

public final class R {

    private R() {
    }

    public static final class layout {
        public static int layout_native_banner = 2131558473;
        public static int ad_native_banner_view = 2131558428;
        private layout() {
        }
    }

    public static final class id {
        public static int native_ad_view = 2131362373;
        public static int iv_logo = 2131362162;
        public static int tv_action = 2131362504;
        public static int tv_desc = 2131362505;
        public static int tv_title = 2131362506;
        private id() {
        }
    }

    public static final class drawable {
        public static int shape_btn_action = 2131231274;
        private drawable() {
        }
    }
}
