package com.alroto.adMyb;

/** @noinspection all*/
public final class R {


    private R() {
    }


    public static final class attr {
        private attr() {
        }


        public static int bottom_anchor = 2130968713;


        public static int bottom_offset = 2130968714;


        public static int left_anchor = 2130969238;


        public static int left_offset = 2130969239;


        public static int right_anchor = 2130969485;


        public static int right_offset = 2130969486;


        public static int top_anchor = 2130969733;


        public static int top_offset = 2130969734;

    }


    public static final class drawable {
        private drawable() {
        }


        public static int ic_ad = 2131231192;

    }


    public static final class id {
        private id() {
        }


        public static int adLayout_advertiser = 2131361864;


        public static int adLayout_body = 2131361865;


        public static int adLayout_cta = 2131361866;


        public static int adLayout_headline = 2131361867;


        public static int adLayout_icon = 2131361868;


        public static int adLayout_media = 2131361869;


        public static int adLayout_price = 2131361870;


        public static int adLayout_store = 2131361871;

    }


    public static final class layout {
        private layout() {
        }


        public static int ad_container = 2131558430;


        public static int template_bait = 2131558845;


        public static int template_landscape_s = 2131558846;


        public static int template_portrait_m = 2131558847;


        public static int template_square_m = 2131558848;


        public static int template_square_s = 2131558849;


        public static int template_square_xs = 2131558850;

    }


    public static final class styleable {
        private styleable() {
        }


        public static int RelativeRectLayout_Layout_bottom_anchor = 0;


        public static int RelativeRectLayout_Layout_bottom_offset = 1;


        public static int RelativeRectLayout_Layout_left_anchor = 2;


        public static int RelativeRectLayout_Layout_left_offset = 3;


        public static int RelativeRectLayout_Layout_right_anchor = 4;


        public static int RelativeRectLayout_Layout_right_offset = 5;


        public static int RelativeRectLayout_Layout_top_anchor = 6;


        public static int RelativeRectLayout_Layout_top_offset = 7;


        public static int[] RelativeRectLayout_Layout = {
        R.attr.bottom_anchor, R.attr.bottom_offset, R.attr.left_anchor, R.attr.left_offset, R.attr.right_anchor, R.attr.right_offset, R.attr.top_anchor, R.attr.top_offset
        };
    }
}
