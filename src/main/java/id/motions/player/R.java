package id.motions.player;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 0x7f0d001c;
        public static int display_subtitle = 0x7f0d0029;
    }

    public static final class color {
        private color() {}
        public static int brand_teal = 0x7f050021;
        public static int brand_teal_dark = 0x7f050022;
        public static int brand_teal_light = 0x7f050023;
        public static int display_bg = 0x7f050032;
        public static int display_on_surface = 0x7f050033;
        public static int display_surface = 0x7f050034;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_foreground = 0x7f07005d;
        public static int tv_banner = 0x7f07006e;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
    }

    public static final class style {
        private style() {}
        public static int Theme_MotionsPlayer = 0x7f0e010f;
        public static int Theme_MotionsPlayer_Fullscreen = 0x7f0e0110;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;
        public static int network_security_config = 0x7f100003;
        public static int device_admin = 0x7f100002;
    }
}
