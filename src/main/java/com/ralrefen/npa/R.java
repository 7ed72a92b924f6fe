package com.ralrefen.npa;

    public final class R {

        private R() {}

        public static final class anim {

            public static final int fade_in = 2130771996;

            public static final int fade_out = 2130771997;

            public static final int from_left = 2130771999;

            public static final int from_right = 2130772000;

            public static final int to_left = 2130772008;

            public static final int to_right = 2130772009;

            private anim() {}
            }

        public static final class color {

            public static final int black = 2131034145;

            public static final int gray = 2131034220;

            public static final int green = 2131034221;

            public static final int ic_launcher_background = 2131034224;

            public static final int primaryColor = 2131034694;

            public static final int primaryDarkColor = 2131034695;

            public static final int primaryLightColor = 2131034696;

            public static final int primaryTextColor = 2131034697;

            public static final int primaryVariant = 2131034698;

            public static final int purple = 2131034707;

            public static final int white = 2131034726;

            private color() {}
            }

        public static final class drawable {

            public static final int ic_launcher_foreground = 2131165310;

            public static final int img1 = 2131165318;

            public static final int img2 = 2131165319;

            public static final int install = 2131165320;

            public static final int installation = 2131165321;

            public static final int logo = 2131165322;

            public static final int setting = 2131165364;

            public static final int setting0 = 2131165365;

            public static final int setting1 = 2131165366;

            private drawable() {}
            }

        public static final class font {

            public static final int minecraft = 2131230720;

            private font() {}
            }

        public static final class id {

            public static final int action_howFragment_to_installFragment = 2131296318;

            public static final int action_howFragment_to_intoFragment = 2131296319;

            public static final int action_installFragment_to_howFragment = 2131296321;

            public static final int action_intoFragment_to_howFragment = 2131296322;

            public static final int adView = 2131296331;

            public static final int bt_cancel_button = 2131296368;

            public static final int bt_download_button = 2131296369;

            public static final int btnContinue = 2131296370;

            public static final int data = 2131296414;

            public static final int fragmentContainerView = 2131296468;

            public static final int howFragment = 2131296486;

            public static final int installFragment = 2131296497;

            public static final int intoFragment = 2131296498;

            public static final int linearDownload = 2131296518;

            public static final int linearLayout = 2131296519;

            public static final int loading = 2131296522;

            public static final int logo = 2131296524;

            public static final int my_nav = 2131296583;

            public static final int progressBar = 2131296624;

            public static final int progressTxt = 2131296625;

            public static final int progress_Bar = 2131296626;

            private id() {}
            }

        public static final class layout {

            public static final int activity_base = 2131492892;

            public static final int activity_download = 2131492893;

            public static final int activity_main = 2131492894;

            public static final int fragment_how = 2131492913;

            public static final int fragment_install = 2131492914;

            public static final int fragment_into = 2131492915;

            private layout() {}
            }

        public static final class mipmap {

            public static final int ic_launcher = 2131623936;

            public static final int ic_launcher_foreground = 2131623937;

            public static final int ic_launcher_round = 2131623938;

            private mipmap() {}
            }

        public static final class navigation {

            public static final int my_nav = 2131689472;

            private navigation() {}
            }

        public static final class string {

            public static final int _0_bytes_0_bytes = 2131820544;

            public static final int app_name = 2131820573;

            public static final int banner_ad_unit_id_down = 2131820575;

            public static final int banner_ad_unit_id_how = 2131820576;

            public static final int banner_ad_unit_id_install = 2131820577;

            public static final int banner_ad_unit_id_intro = 2131820578;

            public static final int btn_cancel = 2131820581;

            public static final int btncontinue = 2131820582;

            public static final int caution = 2131820583;

            public static final int download = 2131820607;

            public static final int how_to_play = 2131820613;

            public static final int interstitial_ad_unit_id = 2131820615;

            public static final int interstitial_ad_unit_id_base = 2131820616;

            public static final int interstitial_ad_unit_id_down = 2131820617;

            public static final int interstitial_ad_unit_id_down_2 = 2131820618;

            public static final int interstitial_ad_unit_id_how = 2131820619;

            public static final int interstitial_ad_unit_id_install = 2131820620;

            public static final int loading = 2131820622;

            public static final int open_ad_unit_id = 2131820713;

            public static final int play = 2131820719;

            public static final int progress_0 = 2131820720;

            public static final int welcome = 2131820733;

            private string() {}
            }

        public static final class style {

            public static final int Theme_Addon = 2131886557;

            private style() {}
            }

        public static final class xml {

            public static final int provider_paths = 2132017152;

            private xml() {}
            }

    }
