package jp.telteza.beadsdkwrapper;

public final class R {
    public static final class anim {
        public static final int blink = 0x7f040000;
        public static final int bounce = 0x7f040001;
        public static final int bounce_out = 0x7f040002;
        public static final int fade_in = 0x7f040003;
        public static final int fade_out = 0x7f040004;
        public static final int fadein = 0x7f040005;
        public static final int fadeout = 0x7f040006;
        public static final int flip = 0x7f040007;
        public static final int move = 0x7f040008;
        public static final int scale_down = 0x7f040009;
        public static final int scale_up = 0x7f04000a;
        public static final int slidefrombottom_down = 0x7f04000b;
        public static final int slidefrombottom_up = 0x7f04000c;
        public static final int slidefromtop_down = 0x7f04000d;
        public static final int slidefromtop_up = 0x7f04000e;
        public static final int together = 0x7f04000f;
        public static final int zoom_in = 0x7f040010;
        public static final int zoom_out = 0x7f040011;
    }

    public static final class drawable {
        public static final int ic_action_search = 0x7f02001d;
        public static final int ic_launcher = 0x7f02001e;
    }

    public static final class dimen {
        public static final int padding_large = 0x7f060002;
        public static final int padding_medium = 0x7f060001;
        public static final int padding_small = 0x7f060000;
    }

    public static final class id {
        public static final int button300x250 = 0x7f0c0005;
        public static final int button480x480 = 0x7f0c0006;
        public static final int menu_settings = 0x7f0c000d;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
    }
    public static final class menu {
        public static final int activity_main = 0x7f0b0000;
    }
    public static final class raw {
        public static final int helveticabold = 0x7f050000;
    }
    public static final class string {
        public static final int app_name = 0x7f070000;
        public static final int hello_world = 0x7f070001;
        public static final int menu_settings = 0x7f070002;
        public static final int title_activity_main = 0x7f070003;
    }
    public static final class style {
        public static final int AppTheme = 0x7f080000;
        public static final int FadeDialogAnimation = 0x7f080003;
        public static final int PauseDialog = 0x7f080001;
        public static final int PauseDialogAnimation = 0x7f080002;
        public static final int SlidefromBottomDialogAnimation = 0x7f080005;
        public static final int SlidefromTopDialogAnimation = 0x7f080004;
    }
}
