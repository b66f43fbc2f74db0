package one.basta.launcher;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 0x7f040006;
    }

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 0x7f020004;
    }

    public static final class plurals {
        private plurals() {}

        public static int intention_usage_opens = 0x7f090000;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f080000;
    }

    public static final class style {
        private style() {}

        public static int Theme_CustomLauncher = 0x7f0b0009;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0a0003;
        public static int cancel = 0x7f0a000b;
        public static int done = 0x7f0a0010;
        public static int edit_favorites_empty = 0x7f0a0012;
        public static int edit_favorites_hint = 0x7f0a0013;
        public static int edit_favorites_title = 0x7f0a0014;
        public static int edit_move_prompt = 0x7f0a0015;
        public static int edit_section_favorites = 0x7f0a0016;
        public static int edit_section_others = 0x7f0a0017;
        public static int empty_favorites_hint = 0x7f0a0018;
        public static int filter_placeholder = 0x7f0a0019;
        public static int intention_never_mind = 0x7f0a001c;
        public static int intention_open = 0x7f0a001d;
        public static int intention_open_countdown = 0x7f0a001e;
        public static int intention_question = 0x7f0a001f;
        public static int intention_usage_today = 0x7f0a0020;
        public static int mindful = 0x7f0a0063;
        public static int search_placeholder = 0x7f0a0068;
        public static int swipe_up_hint = 0x7f0a006f;
        public static int usage_grant = 0x7f0a0075;
        public static int usage_today = 0x7f0a0076;
    }
}
