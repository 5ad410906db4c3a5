package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130903040;
        public static final int font = 2130903042;
        public static final int fontProviderAuthority = 2130903043;
        public static final int fontProviderCerts = 2130903044;
        public static final int fontProviderFetchStrategy = 2130903045;
        public static final int fontProviderFetchTimeout = 2130903046;
        public static final int fontProviderPackage = 2130903047;
        public static final int fontProviderQuery = 2130903048;
        public static final int fontStyle = 2130903049;
        public static final int fontVariationSettings = 2130903050;
        public static final int fontWeight = 2130903051;
        public static final int ttcIndex = 2130903060;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968576;
        public static final int notification_icon_bg_color = 2130968577;
        public static final int ripple_material_light = 2130968580;
        public static final int secondary_text_default_material_light = 2130968582;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034144;
        public static final int compat_button_inset_vertical_material = 2131034145;
        public static final int compat_button_padding_horizontal_material = 2131034146;
        public static final int compat_button_padding_vertical_material = 2131034147;
        public static final int compat_control_corner_material = 2131034148;
        public static final int compat_notification_large_icon_max_height = 2131034149;
        public static final int compat_notification_large_icon_max_width = 2131034150;
        public static final int notification_action_icon_size = 2131034168;
        public static final int notification_action_text_size = 2131034169;
        public static final int notification_big_circle_margin = 2131034170;
        public static final int notification_content_margin_start = 2131034171;
        public static final int notification_large_icon_height = 2131034172;
        public static final int notification_large_icon_width = 2131034173;
        public static final int notification_main_column_padding_top = 2131034174;
        public static final int notification_media_narrow_margin = 2131034175;
        public static final int notification_right_icon_size = 2131034176;
        public static final int notification_right_side_padding_top = 2131034177;
        public static final int notification_small_icon_background_padding = 2131034178;
        public static final int notification_small_icon_size_as_large = 2131034179;
        public static final int notification_subtext_size = 2131034180;
        public static final int notification_top_pad = 2131034181;
        public static final int notification_top_pad_large_text = 2131034182;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099732;
        public static final int notification_bg = 2131099733;
        public static final int notification_bg_low = 2131099734;
        public static final int notification_bg_low_normal = 2131099735;
        public static final int notification_bg_low_pressed = 2131099736;
        public static final int notification_bg_normal = 2131099737;
        public static final int notification_bg_normal_pressed = 2131099738;
        public static final int notification_icon_background = 2131099739;
        public static final int notification_template_icon_bg = 2131099740;
        public static final int notification_template_icon_low_bg = 2131099741;
        public static final int notification_tile_bg = 2131099742;
        public static final int notify_panel_notification_icon_bg = 2131099743;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131165260;
        public static final int action_divider = 2131165261;
        public static final int action_image = 2131165262;
        public static final int action_text = 2131165263;
        public static final int actions = 2131165264;
        public static final int async = 2131165266;
        public static final int blocking = 2131165267;
        public static final int chronometer = 2131165293;
        public static final int forever = 2131165306;
        public static final int icon = 2131165312;
        public static final int icon_group = 2131165313;
        public static final int info = 2131165338;
        public static final int italic = 2131165339;
        public static final int line1 = 2131165342;
        public static final int line3 = 2131165343;
        public static final int normal = 2131165358;
        public static final int notification_background = 2131165360;
        public static final int notification_main_column = 2131165361;
        public static final int notification_main_column_container = 2131165362;
        public static final int right_icon = 2131165379;
        public static final int right_side = 2131165380;
        public static final int tag_transition_group = 2131165387;
        public static final int tag_unhandled_key_event_manager = 2131165388;
        public static final int tag_unhandled_key_listeners = 2131165389;
        public static final int text = 2131165390;
        public static final int text2 = 2131165391;
        public static final int time = 2131165395;
        public static final int title = 2131165396;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230721;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131296270;
        public static final int notification_action_tombstone = 2131296271;
        public static final int notification_template_custom_big = 2131296278;
        public static final int notification_template_icon_group = 2131296279;
        public static final int notification_template_part_chronometer = 2131296283;
        public static final int notification_template_part_time = 2131296284;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131427466;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131492865;
        public static final int TextAppearance_Compat_Notification_Info = 2131492866;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131492868;
        public static final int TextAppearance_Compat_Notification_Time = 2131492871;
        public static final int TextAppearance_Compat_Notification_Title = 2131492873;
        public static final int Widget_Compat_NotificationActionContainer = 2131492875;
        public static final int Widget_Compat_NotificationActionText = 2131492876;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130903040};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = {2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 2130903048};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903042, 2130903049, 2130903050, 2130903051, 2130903060};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;

        private styleable() {
        }
    }
}
