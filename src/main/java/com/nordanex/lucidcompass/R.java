package com.nordanex.lucidcompass;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int colorAccent = 2130968614;
        public static int colorPrimary = 2130968615;
        public static int colorPrimaryDark = 2130968616;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 2131034187;
        public static int activity_vertical_margin = 2131034188;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int b000 = 2131099732;
        public static int b005 = 2131099733;
        public static int b010 = 2131099734;
        public static int b015 = 2131099735;
        public static int b020 = 2131099736;
        public static int b025 = 2131099737;
        public static int b030 = 2131099738;
        public static int b035 = 2131099739;
        public static int b040 = 2131099740;
        public static int b045 = 2131099741;
        public static int b050 = 2131099742;
        public static int b055 = 2131099743;
        public static int b060 = 2131099744;
        public static int b065 = 2131099745;
        public static int b070 = 2131099746;
        public static int b075 = 2131099747;
        public static int b080 = 2131099748;
        public static int b085 = 2131099749;
        public static int b090 = 2131099750;
        public static int b095 = 2131099751;
        public static int b100 = 2131099752;
        public static int b105 = 2131099753;
        public static int b110 = 2131099754;
        public static int b115 = 2131099755;
        public static int b120 = 2131099756;
        public static int b125 = 2131099757;
        public static int b130 = 2131099758;
        public static int b135 = 2131099759;
        public static int b140 = 2131099760;
        public static int b145 = 2131099761;
        public static int b150 = 2131099762;
        public static int b155 = 2131099763;
        public static int b160 = 2131099764;
        public static int b165 = 2131099765;
        public static int b170 = 2131099766;
        public static int b175 = 2131099767;
        public static int b180 = 2131099768;
        public static int b185 = 2131099769;
        public static int b190 = 2131099770;
        public static int b195 = 2131099771;
        public static int b200 = 2131099772;
        public static int b205 = 2131099773;
        public static int b210 = 2131099774;
        public static int b215 = 2131099775;
        public static int b220 = 2131099776;
        public static int b225 = 2131099777;
        public static int b230 = 2131099778;
        public static int b235 = 2131099779;
        public static int b240 = 2131099780;
        public static int b245 = 2131099781;
        public static int b250 = 2131099782;
        public static int b255 = 2131099783;
        public static int b260 = 2131099784;
        public static int b265 = 2131099785;
        public static int b270 = 2131099786;
        public static int b275 = 2131099787;
        public static int b280 = 2131099788;
        public static int b285 = 2131099789;
        public static int b290 = 2131099790;
        public static int b295 = 2131099791;
        public static int b300 = 2131099792;
        public static int b305 = 2131099793;
        public static int b310 = 2131099794;
        public static int b315 = 2131099795;
        public static int b320 = 2131099796;
        public static int b325 = 2131099797;
        public static int b330 = 2131099798;
        public static int b335 = 2131099799;
        public static int b340 = 2131099800;
        public static int b345 = 2131099801;
        public static int b350 = 2131099802;
        public static int b355 = 2131099803;
        public static int ce = 2131099804;
        public static int cene = 2131099805;
        public static int cese = 2131099806;
        public static int cn = 2131099807;
        public static int cne = 2131099808;
        public static int cnne = 2131099809;
        public static int cnnw = 2131099810;
        public static int cnw = 2131099811;
        public static int cs = 2131099812;
        public static int cse = 2131099813;
        public static int csse = 2131099814;
        public static int cssw = 2131099815;
        public static int csw = 2131099816;
        public static int cw = 2131099817;
        public static int cwnw = 2131099818;
        public static int cwsw = 2131099819;
        public static int dash = 2131099820;
        public static int e = 2131099821;
        public static int ene = 2131099822;
        public static int ese = 2131099823;
        public static int largedashes = 2131099824;
        public static int lce = 2131099825;
        public static int lcene = 2131099826;
        public static int lcese = 2131099827;
        public static int lcn = 2131099828;
        public static int lcne = 2131099829;
        public static int lcnne = 2131099830;
        public static int lcnnw = 2131099831;
        public static int lcnw = 2131099832;
        public static int lcs = 2131099833;
        public static int lcse = 2131099834;
        public static int lcsse = 2131099835;
        public static int lcssw = 2131099836;
        public static int lcsw = 2131099837;
        public static int lcw = 2131099838;
        public static int lcwnw = 2131099839;
        public static int lcwsw = 2131099840;
        public static int n = 2131099841;
        public static int ne = 2131099842;
        public static int nne = 2131099843;
        public static int nnw = 2131099844;
        public static int nw = 2131099857;
        public static int s = 2131099858;
        public static int se = 2131099859;
        public static int sse = 2131099860;
        public static int ssw = 2131099861;
        public static int sw = 2131099862;
        public static int w = 2131099865;
        public static int wnw = 2131099866;
        public static int wsw = 2131099867;
    }

    public static final class id {
        private id() {
        }

        public static int activity_main = 2131165209;
        public static int button = 2131165218;
        public static int fromStartBearing = 2131165243;
        public static int fromStartKm = 2131165244;
        public static int fromStartRose = 2131165245;
        public static int largeDirectionIcon = 2131165255;
        public static int progressBar = 2131165271;
        public static int radioButtonBearing = 2131165275;
        public static int radioButtonDirection = 2131165276;
        public static int radioButtonRose = 2131165277;
        public static int radioGroup = 2131165278;
        public static int textViewBearing = 2131165317;
        public static int textViewDirection = 2131165318;
        public static int topsection = 2131165325;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 2131296284;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131361792;
        public static int ic_launcher_foreground = 2131361793;
        public static int ic_launcher_round = 2131361794;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131427367;
        public static int popup_cancel = 2131427368;
        public static int popup_change = 2131427369;
        public static int popup_mandatorypermission_message = 2131427370;
        public static int popup_mandatorypermission_title = 2131427371;
        public static int popup_ok = 2131427372;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2131492869;
    }
}
