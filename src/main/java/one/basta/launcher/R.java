package one.basta.launcher;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 0x7f020004;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 0x7f040006;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f080000;
    }

    public static final class plurals {
        private plurals() {}

        public static int intention_usage_opens = 0x7f090000;
    }

    public static final class string {
        private string() {}

        public static int access_calendar = 0x7f0a0000;
        public static int access_calendar_why = 0x7f0a0001;
        public static int access_grant = 0x7f0a0002;
        public static int access_granted = 0x7f0a0003;
        public static int access_hint = 0x7f0a0004;
        public static int access_location = 0x7f0a0005;
        public static int access_location_why = 0x7f0a0006;
        public static int access_prompt = 0x7f0a0007;
        public static int access_title = 0x7f0a0008;
        public static int access_usage = 0x7f0a0009;
        public static int access_usage_why = 0x7f0a000a;
        public static int agenda_all_day = 0x7f0a000b;
        public static int agenda_empty = 0x7f0a000c;
        public static int agenda_title = 0x7f0a000d;
        public static int agenda_today = 0x7f0a000e;
        public static int agenda_tomorrow = 0x7f0a000f;
        public static int app_name = 0x7f0a0013;
        public static int cancel = 0x7f0a001b;
        public static int departures_away = 0x7f0a0020;
        public static int departures_hint = 0x7f0a0021;
        public static int departures_home = 0x7f0a0022;
        public static int departures_key = 0x7f0a0023;
        public static int departures_key_help = 0x7f0a0024;
        public static int departures_key_placeholder = 0x7f0a0025;
        public static int departures_needs_key = 0x7f0a0026;
        public static int departures_no_location = 0x7f0a0027;
        public static int departures_no_stop = 0x7f0a0028;
        public static int departures_not_located = 0x7f0a0029;
        public static int departures_nowhere_near = 0x7f0a002a;
        public static int departures_section_ends = 0x7f0a002b;
        public static int departures_showing = 0x7f0a002c;
        public static int departures_title = 0x7f0a002d;
        public static int departures_too_far = 0x7f0a002e;
        public static int departures_where = 0x7f0a002f;
        public static int departures_work = 0x7f0a0030;
        public static int done = 0x7f0a0031;
        public static int edit_favorites_empty = 0x7f0a0033;
        public static int edit_favorites_hint = 0x7f0a0034;
        public static int edit_favorites_title = 0x7f0a0035;
        public static int edit_move_prompt = 0x7f0a0036;
        public static int edit_move_prompt_folders = 0x7f0a0037;
        public static int edit_section_favorites = 0x7f0a0038;
        public static int edit_section_others = 0x7f0a0039;
        public static int empty_favorites_hint = 0x7f0a003a;
        public static int filter_placeholder = 0x7f0a003b;
        public static int folder_default_name = 0x7f0a003c;
        public static int folder_empty = 0x7f0a003d;
        public static int folder_hint = 0x7f0a003e;
        public static int folder_name_placeholder = 0x7f0a003f;
        public static int folder_new = 0x7f0a0040;
        public static int folder_remove = 0x7f0a0041;
        public static int folder_section_members = 0x7f0a0042;
        public static int intention_never_mind = 0x7f0a0045;
        public static int intention_open = 0x7f0a0046;
        public static int intention_open_countdown = 0x7f0a0047;
        public static int intention_question = 0x7f0a0048;
        public static int intention_usage_today = 0x7f0a0049;
        public static int mindful = 0x7f0a008c;
        public static int search_placeholder = 0x7f0a0091;
        public static int settings_access_summary = 0x7f0a0093;
        public static int settings_departures = 0x7f0a0094;
        public static int settings_departures_off = 0x7f0a0095;
        public static int settings_none = 0x7f0a0096;
        public static int settings_second_clock = 0x7f0a0097;
        public static int settings_second_clock_none = 0x7f0a0098;
        public static int settings_title = 0x7f0a0099;
        public static int stats_connect_steps = 0x7f0a009e;
        public static int stats_most_used = 0x7f0a009f;
        public static int stats_screen_time = 0x7f0a00a0;
        public static int stats_steps = 0x7f0a00a1;
        public static int stats_steps_distance = 0x7f0a00a2;
        public static int stats_unlocks = 0x7f0a00a3;
        public static int stats_week = 0x7f0a00a4;
        public static int stats_week_caption = 0x7f0a00a5;
        public static int stop_picker_clear = 0x7f0a00a7;
        public static int stop_picker_empty = 0x7f0a00a8;
        public static int stop_picker_hint = 0x7f0a00a9;
        public static int stop_picker_nothing_leaving = 0x7f0a00aa;
        public static int stop_picker_placeholder = 0x7f0a00ab;
        public static int stop_picker_title = 0x7f0a00ac;
        public static int swipe_up_hint = 0x7f0a00ad;
        public static int transit_delay = 0x7f0a00b3;
        public static int transit_live = 0x7f0a00b4;
        public static int transit_then = 0x7f0a00b5;
        public static int transit_where = 0x7f0a00b6;
        public static int weather_no_hours = 0x7f0a00b7;
        public static int weather_rain_from = 0x7f0a00b8;
        public static int weather_tomorrow = 0x7f0a00b9;
    }

    public static final class style {
        private style() {}

        public static int Theme_CustomLauncher = 0x7f0b0009;
    }
}
