package com.seldatra.android.network;

public final class R {
    private R()
    {
    }

    public static final class anim
    {
        public static int fragment_fast_out_extra_slow_in = 2130771997;

        private anim()
        {
        }
    }

    public static final class attr
    {
        public static int alpha = 2130903090;
        public static int font = 2130903485;
        public static int fontProviderAuthority = 2130903487;
        public static int fontProviderCerts = 2130903488;
        public static int fontProviderFetchStrategy = 2130903489;
        public static int fontProviderFetchTimeout = 2130903490;
        public static int fontProviderPackage = 2130903491;
        public static int fontProviderQuery = 2130903492;
        public static int fontStyle = 2130903494;
        public static int fontVariationSettings = 2130903495;
        public static int fontWeight = 2130903496;
        public static int ttcIndex = 2130904130;

        private attr()
        {
        }
    }

    public static final class color
    {
        public static int notification_action_color_filter = 2131034376;
        public static int notification_icon_bg_color = 2131034377;
        public static int ripple_material_light = 2131034395;
        public static int secondary_text_default_material_light = 2131034397;

        private color()
        {
        }
    }

    public static final class dimen
    {
        public static int compat_button_inset_horizontal_material = 2131099739;
        public static int compat_button_inset_vertical_material = 2131099740;
        public static int compat_button_padding_horizontal_material = 2131099741;
        public static int compat_button_padding_vertical_material = 2131099742;
        public static int compat_control_corner_material = 2131099743;
        public static int compat_notification_large_icon_max_height = 2131099744;
        public static int compat_notification_large_icon_max_width = 2131099745;
        public static int notification_action_icon_size = 2131100021;
        public static int notification_action_text_size = 2131100022;
        public static int notification_big_circle_margin = 2131100023;
        public static int notification_content_margin_start = 2131100024;
        public static int notification_large_icon_height = 2131100025;
        public static int notification_large_icon_width = 2131100026;
        public static int notification_main_column_padding_top = 2131100027;
        public static int notification_media_narrow_margin = 2131100028;
        public static int notification_right_icon_size = 2131100029;
        public static int notification_right_side_padding_top = 2131100030;
        public static int notification_small_icon_background_padding = 2131100031;
        public static int notification_small_icon_size_as_large = 2131100032;
        public static int notification_subtext_size = 2131100033;
        public static int notification_top_pad = 2131100034;
        public static int notification_top_pad_large_text = 2131100035;

        private dimen()
        {
        }
    }

    public static final class drawable
    {
        public static int notification_action_background = 2131165377;
        public static int notification_bg = 2131165378;
        public static int notification_bg_low = 2131165379;
        public static int notification_bg_low_normal = 2131165380;
        public static int notification_bg_low_pressed = 2131165381;
        public static int notification_bg_normal = 2131165382;
        public static int notification_bg_normal_pressed = 2131165383;
        public static int notification_icon_background = 2131165384;
        public static int notification_template_icon_bg = 2131165386;
        public static int notification_template_icon_low_bg = 2131165387;
        public static int notification_tile_bg = 2131165388;
        public static int notify_panel_notification_icon_bg = 2131165389;

        private drawable()
        {
        }
    }

    public static final class id
    {
        public static int accessibility_action_clickable_span = 2131230736;
        public static int accessibility_custom_action_0 = 2131230737;
        public static int accessibility_custom_action_1 = 2131230738;
        public static int accessibility_custom_action_10 = 2131230739;
        public static int accessibility_custom_action_11 = 2131230740;
        public static int accessibility_custom_action_12 = 2131230741;
        public static int accessibility_custom_action_13 = 2131230742;
        public static int accessibility_custom_action_14 = 2131230743;
        public static int accessibility_custom_action_15 = 2131230744;
        public static int accessibility_custom_action_16 = 2131230745;
        public static int accessibility_custom_action_17 = 2131230746;
        public static int accessibility_custom_action_18 = 2131230747;
        public static int accessibility_custom_action_19 = 2131230748;
        public static int accessibility_custom_action_2 = 2131230749;
        public static int accessibility_custom_action_20 = 2131230750;
        public static int accessibility_custom_action_21 = 2131230751;
        public static int accessibility_custom_action_22 = 2131230752;
        public static int accessibility_custom_action_23 = 2131230753;
        public static int accessibility_custom_action_24 = 2131230754;
        public static int accessibility_custom_action_25 = 2131230755;
        public static int accessibility_custom_action_26 = 2131230756;
        public static int accessibility_custom_action_27 = 2131230757;
        public static int accessibility_custom_action_28 = 2131230758;
        public static int accessibility_custom_action_29 = 2131230759;
        public static int accessibility_custom_action_3 = 2131230760;
        public static int accessibility_custom_action_30 = 2131230761;
        public static int accessibility_custom_action_31 = 2131230762;
        public static int accessibility_custom_action_4 = 2131230763;
        public static int accessibility_custom_action_5 = 2131230764;
        public static int accessibility_custom_action_6 = 2131230765;
        public static int accessibility_custom_action_7 = 2131230766;
        public static int accessibility_custom_action_8 = 2131230767;
        public static int accessibility_custom_action_9 = 2131230768;
        public static int action_container = 2131230781;
        public static int action_divider = 2131230783;
        public static int action_image = 2131230786;
        public static int action_text = 2131230794;
        public static int actions = 2131230795;
        public static int async = 2131230814;
        public static int blocking = 2131230844;
        public static int chronometer = 2131230877;
        public static int dialog_button = 2131230914;
        public static int forever = 2131230956;
        public static int fragment_container_view_tag = 2131230957;
        public static int icon = 2131230977;
        public static int icon_group = 2131230979;
        public static int info = 2131231003;
        public static int italic = 2131231006;
        public static int line1 = 2131231023;
        public static int line3 = 2131231024;
        public static int normal = 2131231101;
        public static int notification_background = 2131231103;
        public static int notification_main_column = 2131231104;
        public static int notification_main_column_container = 2131231105;
        public static int right_icon = 2131231152;
        public static int right_side = 2131231153;
        public static int statusbarutil_fake_status_bar_view = 2131231223;
        public static int statusbarutil_translucent_view = 2131231224;
        public static int tag_accessibility_actions = 2131231232;
        public static int tag_accessibility_clickable_spans = 2131231233;
        public static int tag_accessibility_heading = 2131231234;
        public static int tag_accessibility_pane_title = 2131231235;
        public static int tag_screen_reader_focusable = 2131231239;
        public static int tag_transition_group = 2131231241;
        public static int tag_unhandled_key_event_manager = 2131231242;
        public static int tag_unhandled_key_listeners = 2131231243;
        public static int text = 2131231249;
        public static int text2 = 2131231250;
        public static int time = 2131231268;
        public static int title = 2131231271;
        public static int visible_removing_fragment_view_tag = 2131231312;

        private id()
        {
        }
    }

    public static final class integer
    {
        public static int status_bar_notification_info_maxnum = 2131296279;

        private integer()
        {
        }
    }

    public static final class layout
    {
        public static int custom_dialog = 2131427369;
        public static int notification_action = 2131427436;
        public static int notification_action_tombstone = 2131427437;
        public static int notification_template_custom_big = 2131427444;
        public static int notification_template_icon_group = 2131427445;
        public static int notification_template_part_chronometer = 2131427449;
        public static int notification_template_part_time = 2131427450;

        private layout()
        {
        }
    }

    public static final class string
    {
        public static int app_name = 2131755335;
        public static int cmm_enter_system_setting_failed = 2131755353;
        public static int cmm_permission_go_setting = 2131755355;
        public static int cmm_permission_refuse_setting = 2131755356;
        public static int idadyy_err_base = 2131755420;
        public static int idadyy_err_network_not_available = 2131755421;
        public static int idadyy_err_network_timeout = 2131755422;
        public static int idadyy_err_no_network_permission = 2131755423;
        public static int idadyy_err_parse_failed = 2131755424;
        public static int idadyy_err_token_invalid = 2131755425;
        public static int idadyy_err_wrong_data = 2131755426;
        public static int idadyy_err_wrong_data_refresh = 2131755427;
        public static int status_bar_notification_info_overflow = 2131755497;

        private string()
        {
        }
    }

    public static final class style
    {
        public static int TextAppearance_Compat_Notification = 2131820942;
        public static int TextAppearance_Compat_Notification_Info = 2131820943;
        public static int TextAppearance_Compat_Notification_Line2 = 2131820945;
        public static int TextAppearance_Compat_Notification_Time = 2131820948;
        public static int TextAppearance_Compat_Notification_Title = 2131820950;
        public static int Widget_Compat_NotificationActionContainer = 2131821186;
        public static int Widget_Compat_NotificationActionText = 2131821187;

        private style()
        {
        }
    }

    public static final class styleable
    {
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903090, 2130903601};
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int[] FontFamily = {2130903487, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492, 2130903493};
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903485, 2130903494, 2130903495, 2130903496, 2130904130};
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFetchStrategy = 2;
        public static int FontFamily_fontProviderFetchTimeout = 3;
        public static int FontFamily_fontProviderPackage = 4;
        public static int FontFamily_fontProviderQuery = 5;
        public static int FontFamily_fontProviderSystemFontFamily = 6;
        public static int[] Fragment = {16842755, 16842960, 16842961};
        public static int[] FragmentContainerView = {16842755, 16842961};
        public static int FragmentContainerView_android_name = 0;
        public static int FragmentContainerView_android_tag = 1;
        public static int Fragment_android_id = 1;
        public static int Fragment_android_name = 0;
        public static int Fragment_android_tag = 2;
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = {16843173, 16844052};
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;

        private styleable()
        {
        }
    }

}
