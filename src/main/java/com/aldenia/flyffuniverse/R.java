package com.aldenia.flyffuniverse;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int white = 0x7f05008f;

        private color() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0e001c;
        public static int appsflyer_dev_key = 0x7f0e001d;
        public static int default_web_client_id = 0x7f0e004e;
        public static int facebook_app_id = 0x7f0e0056;
        public static int facebook_client_token = 0x7f0e0057;
        public static int gcm_defaultSenderId = 0x7f0e0058;
        public static int google_ads_application_id = 0x7f0e0059;
        public static int google_api_key = 0x7f0e005a;
        public static int google_app_id = 0x7f0e005b;
        public static int google_crash_reporting_api_key = 0x7f0e005c;
        public static int google_storage_bucket = 0x7f0e005d;
        public static int nowgg_client_id = 0x7f0e0069;
        public static int project_id = 0x7f0e006a;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_FlyffUniverse = 0x7f0f0127;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f110003;
        public static int data_extraction_rules = 0x7f110005;

        private xml() {
        }
    }
}
