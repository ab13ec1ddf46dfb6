package com.rallanex.saatlikhatirlat;

/**
 * Statik R sınıfı. Tüm resource ID'leri burada tanımlanır.
 */
public final class R {

    private R() { }

    public static final class drawable {
        private drawable() { }
        public static int ic_launcher = 2130968582;
        public static int widget_background = 2130968596;
        public static int widget_btn_check = 2130968597;
        public static int widget_item_bg = 2130968598;
    }

    public static final class id {
        private id() { }
        public static int widget_btn_add = 2131034198;
        public static int widget_empty_view = 2131034199;
        public static int widget_header = 2131034200;
        public static int widget_item_badge = 2131034201;
        public static int widget_item_btn_complete = 2131034202;
        public static int widget_item_root = 2131034203;
        public static int widget_item_text_container = 2131034204;
        public static int widget_item_title = 2131034205;
        public static int widget_list = 2131034206;
        public static int widget_next_time = 2131034207;
        public static int widget_root = 2131034208;
        public static int widget_title = 2131034209;
    }

    public static final class layout {
        private layout() { }
        public static int widget_item = 2131165193;
        public static int widget_layout = 2131165194;
    }

    public static final class string {
        private string() { }
        public static int action_complete = 2131230720;
        public static int action_postpone_today = 2131230721;
        public static int action_snooze_1h = 2131230722;
        public static int app_name = 2131230724;
        public static int hizli_ekle_placeholder = 2131230723;
        public static int notification_channel_desc = 2131230780;
        public static int notification_channel_name = 2131230781;
        public static int shortcut_add_task = 2131230788;
        public static int shortcut_add_task_long = 2131230789;
        public static int widget_name = 2131230810;
    }

    public static final class style {
        private style() { }
        public static int Theme_SaatlikHatirlatici = 2131296264;
    }

    public static final class xml {
        private xml() { }
        public static int reminder_widget_info = 2131427328;
        public static int shortcuts = 2131427329;
    }
}
