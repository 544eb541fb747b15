package gg.ralvolin.ads;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int purple_200 = 2131034235;
        public static int purple_500 = 2131034236;
        public static int purple_700 = 2131034237;
        public static int teal_200 = 2131034250;
        public static int teal_700 = 2131034251;
        public static int white = 2131034255;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131623964;
    }
}
