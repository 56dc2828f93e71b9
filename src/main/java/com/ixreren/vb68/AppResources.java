/*
 * Maps names to int identifiers, with one nested class per resource kind: colors, dimensions,
 * drawables, view ids, layouts, mipmaps, strings, styles and xml files. There are no methods; the
 * only state is the static fields, which are set when each nested class is first used. Each group
 * has its own band of values, and the bands rise in declaration order, from color at 2131034112 to
 * xml at 2131951621. So no two fields anywhere in the class share a value. The fields are static
 * but not final, so they are not compile-time constants: callers read them at run time and cannot
 * use them as switch case labels.
 */
package com.ixreren.vb68;

/**
 * Holds no fields of its own and only namespaces the nested classes; a field is reached as
 * AppResources.color.white and so on.
 */
public final class AppResources {
    /**
     * Color identifiers from 2131034112 to 2131035014. The first 26, ColorBlackNote through
     * Grey900, run one apart (2131034112 to 2131034137), but after that the values skip numbers,
     * so a field's position in the list does not give its value.
     */
    public static final class color {
        /**
         * Because this is not final, an assignment anywhere else would change what every later
         * reader sees; nothing in this class assigns it again.
         */
        public static int ColorBlackNote = 2131034112;

        public static int ColorBlue = 2131034113;

        public static int ColorBlueNote = 2131034114;

        public static int ColorDarkBlack = 2131034115;

        public static int ColorDefaultNote = 2131034116;

        public static int ColorGray = 2131034117;

        public static int ColorGreenNote = 2131034118;

        public static int ColorLightBlack = 2131034119;

        public static int ColorOrangeNote = 2131034120;

        public static int ColorPurpleNote = 2131034121;

        public static int ColorText = 2131034122;

        public static int ColorWhiteNote = 2131034123;

        public static int ColorYellow = 2131034124;

        public static int ColorYellowNote = 2131034125;

        public static int Grey100 = 2131034126;

        public static int Grey15 = 2131034127;

        public static int Grey200 = 2131034128;

        public static int Grey25 = 2131034129;

        public static int Grey300 = 2131034130;

        public static int Grey400 = 2131034131;

        public static int Grey50 = 2131034132;

        public static int Grey500 = 2131034133;

        public static int Grey600 = 2131034134;

        public static int Grey700 = 2131034135;

        public static int Grey800 = 2131034136;

        public static int Grey900 = 2131034137;

        /**
         * Jumps 28 past Grey900 (2131034137 to 2131034165), so the numbering is not a simple count
         * of the fields above.
         */
        public static int actionButton = 2131034165;

        public static int amber1 = 2131034167;

        public static int amber2 = 2131034168;

        public static int amber3 = 2131034169;

        public static int amber4 = 2131034170;

        public static int amber5 = 2131034171;

        public static int amber6 = 2131034172;

        public static int bgAlphaAccent = 2131034179;

        public static int bg_gray = 2131034183;

        public static int black = 2131034185;

        public static int blue100 = 2131034186;

        public static int blue150 = 2131034187;

        public static int blue200 = 2131034188;

        public static int blue250 = 2131034189;

        public static int blue300 = 2131034190;

        public static int blue350 = 2131034191;

        public static int blue50 = 2131034192;

        /**
         * colorAccent through color_tab run one apart (2131034211 to 2131034235), and then
         * color_text_header_policy skips 2131034236.
         */
        public static int colorAccent = 2131034211;

        public static int colorAccentAlpha = 2131034212;

        public static int colorAds = 2131034213;

        public static int colorBgAds = 2131034214;

        public static int colorBlueLink = 2131034215;

        public static int colorDivide = 2131034216;

        public static int colorGrayAds = 2131034217;

        public static int colorLineGray = 2131034218;

        public static int colorPrimary = 2131034219;

        public static int colorPrimaryDark = 2131034220;

        public static int colorPrimaryHint = 2131034221;

        public static int colorSlideAct = 2131034222;

        public static int colorSlideInAct = 2131034223;

        /**
         * Distinct from transparent further down: 2131034224 here against 2131035003 there, so the
         * two names select different entries even though the names look alike.
         */
        public static int colorTransparent = 2131034224;

        public static int color_default = 2131034225;

        public static int color_gold_login = 2131034226;

        public static int color_gradient_red_1 = 2131034227;

        public static int color_gradient_red_2 = 2131034228;

        public static int color_gray_gradient_1 = 2131034229;

        public static int color_gray_gradient_2 = 2131034230;

        public static int color_gray_login = 2131034231;

        public static int color_gray_main = 2131034232;

        public static int color_login_gradient_1 = 2131034233;

        public static int color_login_gradient_2 = 2131034234;

        public static int color_tab = 2131034235;

        public static int color_text_header_policy = 2131034237;

        public static int gray_dark = 2131034297;

        public static int gray_dark2 = 2131034298;

        public static int green = 2131034299;

        public static int green_dark = 2131034300;

        public static int ic_launcher_m_background = 2131034303;

        public static int lightTransparent = 2131034304;

        public static int light_blue = 2131034305;

        public static int light_blue_1 = 2131034306;

        public static int light_blue_2 = 2131034307;

        public static int light_blue_3 = 2131034308;

        public static int light_blue_background = 2131034309;

        public static int lineDivider = 2131034310;

        /**
         * The largest gap in the group: lineDivider is 2131034310 and this is 2131034967, a step
         * of 657.
         */
        public static int numberButton = 2131034967;

        public static int stockeCard = 2131034989;

        /**
         * From here to the end the values sit just above 2131035000; white is 2131035004 and
         * yellow1 is 2131035006, so 2131035005 is skipped.
         */
        public static int transparent = 2131035003;

        public static int white = 2131035004;

        public static int yellow1 = 2131035006;

        public static int yellow2 = 2131035007;

        public static int yellow3 = 2131035008;

        public static int yellow4 = 2131035009;

        public static int yellow5 = 2131035010;

        public static int yellow6 = 2131035011;

        public static int yellow7 = 2131035012;

        public static int yellow8 = 2131035013;

        public static int yellow9 = 2131035014;
    }

    /**
     * Dimension identifiers, 2131099729 to 2131100675. Several names look alike but hold different
     * numbers; textSize_14 is 2131100637 and text_size_14 is 2131100657, 20 apart, so writing one
     * for the other selects another entry without any compile error.
     */
    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;

        public static int activity_margin = 2131099730;

        public static int activity_margin_content = 2131099731;

        public static int activity_margin_half = 2131099732;

        public static int activity_margin_quarter = 2131099733;

        public static int activity_vertical_margin = 2131099734;

        public static int aeon_fair_img_height = 2131099735;

        public static int aeon_fair_img_width = 2131099736;

        public static int border_radius = 2131099738;

        public static int border_radius_8 = 2131099739;

        public static int border_radius_tiny = 2131099740;

        public static int border_width_image = 2131099741;

        public static int bus_running_marker_height = 2131099744;

        public static int bus_running_marker_width = 2131099745;

        public static int button_height = 2131099746;

        public static int button_itemlist_height = 2131099747;

        public static int button_large_height = 2131099748;

        public static int button_large_title_textsize = 2131099749;

        public static int button_padding = 2131099750;

        public static int button_radius = 2131099751;

        public static int button_small_height = 2131099752;

        public static int button_small_title_textsize = 2131099753;

        public static int button_title_textsize = 2131099754;

        public static int cardview_elevation = 2131099758;

        public static int cardview_radius = 2131099759;

        public static int cell_height = 2131099760;

        /**
         * These three identifiers are not one apart (2131099773, 2131099777, 2131099783), unlike
         * most runs in this group.
         */
        public static int design_bottom_navigation_active_text_size = 2131099773;

        public static int design_bottom_navigation_item_icon_size = 2131099777;

        public static int design_bottom_navigation_text_size = 2131099783;

        public static int dimen_215 = 2131099819;

        public static int dimen_230 = 2131099820;

        public static int dimen_250 = 2131099821;

        public static int dimen_260 = 2131099822;

        public static int dimen_300 = 2131099823;

        public static int dimen_350 = 2131099824;

        public static int dimen_400 = 2131099825;

        public static int dimen_41 = 2131099826;

        public static int dimen_57 = 2131099827;

        public static int dimen_90 = 2131099828;

        public static int dimen_width_aeonfair = 2131099829;

        public static int divider_height = 2131099832;

        /**
         * Values follow the text order of the names, not the number in them. dp_100 (2131099836)
         * comes before dp_12 (2131099838), and dp_2 (2131099853) lies above dp_190 (2131099852).
         */
        public static int dp_05 = 2131099833;

        public static int dp_1 = 2131099834;

        public static int dp_10 = 2131099835;

        public static int dp_100 = 2131099836;

        public static int dp_110 = 2131099837;

        public static int dp_12 = 2131099838;

        public static int dp_120 = 2131099839;

        public static int dp_130 = 2131099840;

        public static int dp_14 = 2131099841;

        public static int dp_140 = 2131099842;

        public static int dp_15 = 2131099843;

        public static int dp_150 = 2131099844;

        public static int dp_16 = 2131099845;

        public static int dp_160 = 2131099846;

        public static int dp_168 = 2131099847;

        public static int dp_17 = 2131099848;

        public static int dp_170 = 2131099849;

        public static int dp_18 = 2131099850;

        public static int dp_180 = 2131099851;

        public static int dp_190 = 2131099852;

        public static int dp_2 = 2131099853;

        public static int dp_20 = 2131099854;

        public static int dp_200 = 2131099855;

        public static int dp_230 = 2131099856;

        public static int dp_24 = 2131099857;

        public static int dp_25 = 2131099858;

        public static int dp_26 = 2131099859;

        public static int dp_28 = 2131099860;

        public static int dp_3 = 2131099861;

        public static int dp_30 = 2131099862;

        public static int dp_35 = 2131099863;

        public static int dp_36 = 2131099864;

        public static int dp_4 = 2131099865;

        public static int dp_40 = 2131099866;

        public static int dp_45 = 2131099867;

        public static int dp_5 = 2131099868;

        public static int dp_50 = 2131099869;

        public static int dp_54 = 2131099870;

        public static int dp_6 = 2131099871;

        public static int dp_60 = 2131099872;

        public static int dp_65 = 2131099873;

        public static int dp_70 = 2131099874;

        public static int dp_75 = 2131099875;

        public static int dp_8 = 2131099876;

        public static int dp_80 = 2131099877;

        public static int dp_90 = 2131099878;

        public static int dp_95 = 2131099879;

        public static int edittext_border_width = 2131099880;

        public static int edittext_height = 2131099881;

        public static int edittext_padding = 2131099882;

        public static int edittext_padding_image = 2131099883;

        public static int edittext_radius = 2131099884;

        public static int fab_margin = 2131099886;

        public static int footer_map_height = 2131099890;

        public static int grid_horizontal_spacing = 2131099891;

        public static int grid_vertical_spacing = 2131099892;

        public static int header_height = 2131099893;

        public static int header_height_secondary = 2131099894;

        public static int header_margin_top = 2131099895;

        public static int headline_textsize = 2131099896;

        public static int image_main = 2131099904;

        public static int letter_tile_size = 2131099908;

        public static int line_height = 2131099909;

        public static int line_height_2dp = 2131099910;

        public static int line_width = 2131099911;

        public static int login_app_name_size = 2131099912;

        public static int login_slogan_size = 2131099913;

        public static int logo_size = 2131099914;

        /**
         * Jumps 389 past logo_size (2131099914 to 2131100303); the next jump, to
         * nav_header_height, is another 236.
         */
        public static int margin_default_normal = 2131100303;

        public static int margin_default_small = 2131100304;

        public static int margin_default_tiny = 2131100305;

        public static int marker_height = 2131100306;

        public static int marker_width = 2131100307;

        public static int nav_header_height = 2131100543;

        public static int nav_header_vertical_spacing = 2131100544;

        public static int paddingItemDecorationDefault = 2131100560;

        public static int paddingItemDecorationEdge = 2131100561;

        public static int padding_default_normal = 2131100562;

        public static int padding_default_small = 2131100563;

        public static int poster_hero_height = 2131100564;

        public static int poster_thumb_height = 2131100565;

        public static int poster_thumb_width = 2131100566;

        public static int real_header_height = 2131100568;

        public static int refresher_offset = 2131100569;

        public static int refresher_offset_end = 2131100570;

        public static int row_header_width = 2131100571;

        /**
         * The same text ordering applies here. size_200 (2131100574) is below size_32
         * (2131100575), and size_350 (2131100577) is below size_48 (2131100578).
         */
        public static int size_120 = 2131100572;

        public static int size_150 = 2131100573;

        public static int size_200 = 2131100574;

        public static int size_32 = 2131100575;

        public static int size_35 = 2131100576;

        public static int size_350 = 2131100577;

        public static int size_48 = 2131100578;

        public static int size_7 = 2131100579;

        public static int size_70 = 2131100580;

        public static int size_90 = 2131100581;

        public static int small_marker_height = 2131100582;

        public static int small_marker_width = 2131100583;

        /**
         * space_2 (2131100593) follows space_18 (2131100592) and sits below space_20 (2131100594),
         * because values follow the names compared as text.
         */
        public static int space_1 = 2131100584;

        public static int space_10 = 2131100585;

        public static int space_12 = 2131100586;

        public static int space_13 = 2131100587;

        public static int space_14 = 2131100588;

        public static int space_15 = 2131100589;

        public static int space_16 = 2131100590;

        public static int space_17 = 2131100591;

        public static int space_18 = 2131100592;

        public static int space_2 = 2131100593;

        public static int space_20 = 2131100594;

        public static int space_23 = 2131100595;

        public static int space_24 = 2131100596;

        public static int space_25 = 2131100597;

        public static int space_28 = 2131100598;

        public static int space_3 = 2131100599;

        public static int space_30 = 2131100600;

        public static int space_32 = 2131100601;

        public static int space_34 = 2131100602;

        public static int space_36 = 2131100603;

        public static int space_37 = 2131100604;

        public static int space_39 = 2131100605;

        public static int space_4 = 2131100606;

        public static int space_40 = 2131100607;

        public static int space_42 = 2131100608;

        public static int space_43 = 2131100609;

        public static int space_44 = 2131100610;

        public static int space_48 = 2131100611;

        public static int space_5 = 2131100612;

        public static int space_52 = 2131100613;

        public static int space_6 = 2131100614;

        public static int space_60 = 2131100615;

        public static int space_7 = 2131100616;

        public static int space_8 = 2131100617;

        public static int space_9 = 2131100618;

        public static int spaces_15 = 2131100619;

        public static int spaces_large = 2131100620;

        public static int spaces_large2 = 2131100621;

        public static int spaces_max = 2131100622;

        public static int spaces_medium = 2131100623;

        public static int spaces_normal = 2131100624;

        public static int spaces_small = 2131100625;

        public static int spaces_tiny = 2131100626;

        public static int spaces_very_large = 2131100627;

        public static int spaces_very_tiny = 2131100628;

        public static int spinner_height = 2131100629;

        public static int spinner_padding = 2131100630;

        public static int spinner_radius = 2131100631;

        public static int subtitle_textsize = 2131100632;

        /**
         * textSize_10 through textSize_9 run one apart from 2131100633 to 2131100649. textSize_8
         * (2131100648) is above textSize_70 (2131100647) because of the text order of the names.
         */
        public static int textSize_10 = 2131100633;

        public static int textSize_11 = 2131100634;

        public static int textSize_12 = 2131100635;

        public static int textSize_13 = 2131100636;

        public static int textSize_14 = 2131100637;

        public static int textSize_15 = 2131100638;

        public static int textSize_16 = 2131100639;

        public static int textSize_18 = 2131100640;

        public static int textSize_20 = 2131100641;

        public static int textSize_22 = 2131100642;

        public static int textSize_25 = 2131100643;

        public static int textSize_30 = 2131100644;

        public static int textSize_45 = 2131100645;

        public static int textSize_50 = 2131100646;

        public static int textSize_70 = 2131100647;

        public static int textSize_8 = 2131100648;

        public static int textSize_9 = 2131100649;

        /**
         * The text_size_ set starts 6 above textSize_9 (2131100649 to 2131100655) and then runs
         * one apart up to text_size_very_tiny at 2131100670.
         */
        public static int text_size_11 = 2131100655;

        public static int text_size_13 = 2131100656;

        public static int text_size_14 = 2131100657;

        public static int text_size_15 = 2131100658;

        public static int text_size_16 = 2131100659;

        public static int text_size_17 = 2131100660;

        public static int text_size_20 = 2131100661;

        public static int text_size_24 = 2131100662;

        public static int text_size_8 = 2131100663;

        public static int text_size_large = 2131100664;

        public static int text_size_medium = 2131100665;

        public static int text_size_normal = 2131100666;

        public static int text_size_small = 2131100667;

        public static int text_size_tiny = 2131100668;

        public static int text_size_very_large = 2131100669;

        public static int text_size_very_tiny = 2131100670;

        public static int tile_letter_font_size = 2131100671;

        public static int title_bar_height_large = 2131100672;

        public static int title_bar_height_normal = 2131100673;

        public static int title_bar_height_small = 2131100674;

        public static int title_textsize = 2131100675;
    }

    /**
     * Drawable identifiers: 14 fields from 2131165321 to 2131165517, with gaps, for example
     * 2131165389 to 2131165416.
     */
    public static final class drawable {
        public static int bg_background_none = 2131165321;

        public static int bg_background_white = 2131165322;

        public static int ic_launcher_background = 2131165388;

        public static int ic_launcher_foreground = 2131165389;

        public static int layer_progress = 2131165416;

        public static int ripple = 2131165495;

        public static int selector_bg_layout = 2131165496;

        /**
         * The trailing underscore is part of the name. start_, start_page and start_page_old are
         * three separate values, 2131165507, 2131165508 and 2131165509.
         */
        public static int start_ = 2131165507;

        public static int start_page = 2131165508;

        public static int start_page_old = 2131165509;

        /**
         * The four web_ entries run one apart, 2131165514 to 2131165517.
         */
        public static int web_forward = 2131165514;

        public static int web_goback = 2131165515;

        public static int web_home = 2131165516;

        public static int web_refresh = 2131165517;
    }

    /**
     * View identifiers, 2131230860 to 2131231316, each distinct, so a lookup by one of them can
     * match only a view given that same identifier.
     */
    public static final class id {
        public static int contentT = 2131230860;

        public static int imageM = 2131230965;

        public static int iv_forward = 2131230993;

        public static int iv_goback = 2131230994;

        public static int iv_home = 2131230995;

        public static int iv_refresh = 2131230996;

        public static int layoutDetail = 2131231001;

        public static int layoutParent = 2131231004;

        public static int layout_container = 2131231008;

        public static int line = 2131231013;

        /**
         * progressBar, progressBarHorizontal and progress_bar are three different values
         * (2131231146, 2131231147, 2131231148), so code must use the exact name that the view was
         * given.
         */
        public static int progressBar = 2131231146;

        public static int progressBarHorizontal = 2131231147;

        public static int progress_bar = 2131231148;

        /**
         * progress_text (2131231151) and textProgress (2131231243) are separate identifiers
         * despite their similar wording.
         */
        public static int progress_text = 2131231151;

        public static int textCancel = 2131231241;

        public static int textProgress = 2131231243;

        public static int text_camera = 2131231249;

        public static int text_pick_attachments = 2131231258;

        public static int titleT = 2131231272;

        public static int v_bottom = 2131231299;

        /**
         * webView and webView1 are adjacent (2131231315 and 2131231316) but still different, so
         * mixing them up selects another view.
         */
        public static int webView = 2131231315;

        public static int webView1 = 2131231316;
    }

    /**
     * Layout identifiers. The first three run 2131427356 to 2131427358, then the value jumps 20 to
     * 2131427378; the three dialog entries run one apart, and fragment_mwebview is 2131427386.
     */
    public static final class layout {
        public static int activity_main = 2131427356;

        public static int activity_main_app = 2131427357;

        public static int activity_test = 2131427358;

        public static int dialog_action_update = 2131427378;

        public static int dialog_progress_download = 2131427379;

        public static int dialog_progressbar_waiting = 2131427380;

        public static int fragment_mwebview = 2131427386;
    }

    /**
     * Five fields whose values run one apart, 2131558400 to 2131558404, in the text order of their
     * names.
     */
    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        public static int ic_launcher_m = 2131558401;

        public static int ic_launcher_m_foreground = 2131558402;

        public static int ic_launcher_m_round = 2131558403;

        public static int ic_launcher_round = 2131558404;
    }

    /**
     * String identifiers: 21 fields from 2131755036 to 2131755260. Each field holds only an int,
     * not the text it names.
     */
    public static final class string {
        public static int app_name = 2131755036;

        public static int com_google_firebase_crashlytics_mapping_file_id = 2131755057;

        public static int content_update_app = 2131755076;

        public static int firebase_database_url = 2131755092;

        public static int gcm_defaultSenderId = 2131755104;

        public static int google_api_key = 2131755105;

        public static int google_app_id = 2131755106;

        public static int google_crash_reporting_api_key = 2131755107;

        public static int google_storage_bucket = 2131755108;

        /**
         * no (2131755218) and yes (2131755260) are unrelated numbers 42 apart; neither is derived
         * from the other.
         */
        public static int no = 2131755218;

        public static int notification = 2131755219;

        public static int project_id = 2131755233;

        /**
         * smg_success_image is 2131755242 and sms_no_internet is 2131755243; the names are taken
         * as they stand, and each is its own identifier.
         */
        public static int smg_success_image = 2131755242;

        public static int sms_no_internet = 2131755243;

        public static int sms_out_session = 2131755244;

        public static int str_error_save_image = 2131755246;

        public static int str_success_save_image = 2131755247;

        public static int title_cancel = 2131755253;

        /**
         * The spelling title_continute is the actual field name, so a reference must use it
         * exactly or it will not compile.
         */
        public static int title_continute = 2131755254;

        public static int title_update_app = 2131755259;

        public static int yes = 2131755260;
    }

    /**
     * Style identifiers: six fields from 2131820664 to 2131821374, with wide and uneven gaps
     * between them.
     */
    public static final class style {
        /**
         * Base_Theme_VB68 (2131820664) and Theme_VB68 (2131821185) are separate identifiers, 521
         * apart.
         */
        public static int Base_Theme_VB68 = 2131820664;

        public static int Color1SwitchStyle = 2131820838;

        public static int DialogAlert = 2131820840;

        public static int Theme_VB68 = 2131821185;

        /**
         * TransparentDialog (2131821300) and DialogAlert (2131820840) are distinct values.
         */
        public static int TransparentDialog = 2131821300;

        public static int Widget_BottomNavigationView = 2131821374;
    }

    /**
     * Xml identifiers, the highest band in the class. The three values are 2131951616, 2131951617
     * and 2131951621, so 2131951618 to 2131951620 are not used by any field here.
     */
    public static final class xml {
        public static int backup_rules = 2131951616;

        public static int data_extraction_rules = 2131951617;

        public static int provider_paths = 2131951621;
    }
}
