package com.privetra.track;

public final class R {
    public static final class id {
        public static final int notification_bar_image = 2131296810;
        public static final int notification_large_icon1 = 2131296811;
        public static final int notification_large_icon2 = 2131296812;
        public static final int notification_text = 2131296815;
        public static final int notification_title = 2131296816;
        public static final int upush_notification1 = 2131297200;
        public static final int upush_notification2 = 2131297201;

        private id() {
        }
    }

    public static final class layout {
        public static final int upush_bar_image_notification = 2131493117;
        public static final int upush_notification = 2131493118;

        private layout() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131951618;

        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755073;

        private string() {
        }
    }
}
