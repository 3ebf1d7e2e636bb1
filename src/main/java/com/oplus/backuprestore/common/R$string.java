/*
 * Holds a flat table of named int constants, one public static final int per name, that other code
 * reads by name as R$string.name. Each field is set from a literal, so each is a compile-time
 * constant: javac copies the number into any class that uses it, and the number can also serve as
 * a switch case label or an annotation argument. The class keeps no state and needs no call order.
 * The values rise strictly as the names go down the file, so no two fields share a number.
 */
package com.oplus.backuprestore.common;

/**
 * Final, and its only constructor is private, so the class can be neither subclassed nor
 * instantiated from outside; all use goes through its static fields.
 */
public final class R$string {

    /**
     * The smallest value in the class, 2131820544, is still below Integer.MAX_VALUE (2147483647),
     * so every value here is a positive int with no overflow. Because callers hold a copied
     * constant, changing a number here reaches them only once they are recompiled too.
     */
    public static final int a = 2131820544;

    /**
     * This value is 2 above the one before it, and no field in this class holds 2131820545. An int
     * in that gap has no name here, so code that maps a number back to a field must allow for a
     * miss.
     */
    public static final int abc = 2131820546;

    /**
     * Opens a run of 27 abc_ fields with consecutive values from 2131820547 to 2131820573.
     * Consecutive numbers match the alphabetical order of the names only, so stepping by one moves
     * to the next name in the file, not to any related entry.
     */
    public static final int abc_action_bar_home_description = 2131820547;

    public static final int abc_action_bar_up_description = 2131820548;

    public static final int abc_action_menu_overflow_description = 2131820549;

    public static final int abc_action_mode_done = 2131820550;

    public static final int abc_activity_chooser_view_see_all = 2131820551;

    public static final int abc_activitychooserview_choose_application = 2131820552;

    public static final int abc_capital_off = 2131820553;

    public static final int abc_capital_on = 2131820554;

    public static final int abc_menu_alt_shortcut_label = 2131820555;

    public static final int abc_menu_ctrl_shortcut_label = 2131820556;

    public static final int abc_menu_delete_shortcut_label = 2131820557;

    public static final int abc_menu_enter_shortcut_label = 2131820558;

    public static final int abc_menu_function_shortcut_label = 2131820559;

    public static final int abc_menu_meta_shortcut_label = 2131820560;

    public static final int abc_menu_shift_shortcut_label = 2131820561;

    public static final int abc_menu_space_shortcut_label = 2131820562;

    public static final int abc_menu_sym_shortcut_label = 2131820563;

    public static final int abc_prepend_shortcut_label = 2131820564;

    public static final int abc_search_hint = 2131820565;

    public static final int abc_searchview_description_clear = 2131820566;

    public static final int abc_searchview_description_query = 2131820567;

    public static final int abc_searchview_description_search = 2131820568;

    public static final int abc_searchview_description_submit = 2131820569;

    public static final int abc_searchview_description_voice = 2131820570;

    public static final int abc_shareactionprovider_share_with = 2131820571;

    public static final int abc_shareactionprovider_share_with_application = 2131820572;

    public static final int abc_toolbar_collapse_description = 2131820573;

    /**
     * After abc_toolbar_collapse_description at 2131820573 the sequence jumps to 2131820577,
     * skipping three numbers that no field here holds.
     */
    public static final int afternoon = 2131820577;

    public static final int androidx_startup = 2131820579;

    public static final int appbar_scrolling_view_behavior = 2131820606;

    /**
     * The twelve month-named fields are not in calendar order and are not evenly spaced: january
     * is 2131820862 while februry is 2131820822, which is lower. No month's value can be worked
     * out from another by adding an offset, so each must be named directly.
     */
    public static final int april = 2131820608;

    public static final int august = 2131820609;

    public static final int b = 2131820611;

    public static final int bottom_recommended_header_title = 2131820657;

    public static final int bottom_sheet_behavior = 2131820658;

    public static final int bottomsheet_action_expand_halfway = 2131820659;

    /**
     * The six size fields and the speed fields differ in letter case: kilobyteShort has a
     * lower-case b, while kiloByteSpeed has an upper-case B, and the same split holds for the
     * mega, giga, tera and peta pairs. References must match the exact case or they will not
     * compile.
     */
    public static final int byteShort = 2131820680;

    public static final int byteSpeed = 2131820681;

    public static final int c = 2131820682;

    public static final int calendar_picker_day_of_week_typeface = 2131820684;

    public static final int calendar_picker_day_typeface = 2131820685;

    public static final int calendar_picker_month_typeface = 2131820686;

    public static final int calendar_picker_next_content = 2131820687;

    public static final int calendar_picker_prev_content = 2131820688;

    public static final int character_counter_content_description = 2131820695;

    public static final int character_counter_overflowed_content_description = 2131820696;

    public static final int character_counter_pattern = 2131820697;

    public static final int chip_text = 2131820701;

    public static final int clear_text_end_icon_content_description = 2131820702;

    public static final int copy = 2131820751;

    /**
     * Opens a run of 32 coui_ fields with consecutive values from 2131820752 to 2131820783, one
     * per name in alphabetical order.
     */
    public static final int coui_allow_text = 2131820752;

    public static final int coui_day = 2131820753;

    public static final int coui_hour = 2131820754;

    public static final int coui_hour_abbreviation = 2131820755;

    public static final int coui_install_download_progress_textview = 2131820756;

    public static final int coui_install_load_progress_apostrophe = 2131820757;

    public static final int coui_loading_rotating_json = 2131820758;

    public static final int coui_loading_rotating_json_dark = 2131820759;

    public static final int coui_loading_view_access_string = 2131820760;

    public static final int coui_lottie_loading_large_json = 2131820761;

    public static final int coui_lottie_loading_small_json = 2131820762;

    public static final int coui_lunar_leap_string = 2131820763;

    public static final int coui_minute = 2131820764;

    public static final int coui_minute_abbreviation = 2131820765;

    public static final int coui_month = 2131820766;

    public static final int coui_number_keyboard_delete = 2131820767;

    public static final int coui_numeric_keyboard_sure = 2131820768;

    public static final int coui_reject_text = 2131820769;

    public static final int coui_search_view_cancel = 2131820770;

    public static final int coui_search_view_text = 2131820771;

    public static final int coui_security_alertdailog_privacy = 2131820772;

    public static final int coui_security_alertdailog_statement = 2131820773;

    public static final int coui_security_alertdialog_checkbox_msg = 2131820774;

    public static final int coui_side_pane_icon_content_desciption = 2131820775;

    public static final int coui_simple_lock_access_description = 2131820776;

    public static final int coui_slide_delete = 2131820777;

    public static final int coui_time_picker_day = 2131820778;

    public static final int coui_time_picker_today = 2131820779;

    public static final int coui_tool_tips_delete_icon_description = 2131820780;

    public static final int coui_touchsearch_dot = 2131820781;

    public static final int coui_view_inflater_class = 2131820782;

    public static final int coui_year = 2131820783;

    public static final int d = 2131820789;

    public static final int december = 2131820793;

    public static final int def = 2131820794;

    public static final int dialog_cancel = 2131820804;

    public static final int dialog_ok = 2131820805;

    public static final int e = 2131820811;

    public static final int error_icon_content_description = 2131820813;

    public static final int expand_button_title = 2131820816;

    public static final int exposed_dropdown_menu_content_description = 2131820817;

    public static final int f = 2131820818;

    public static final int fab_transformation_scrim_behavior = 2131820819;

    public static final int fab_transformation_sheet_behavior = 2131820820;

    public static final int fast_scroller_dots = 2131820821;

    /**
     * Callers must use this exact spelling, februry; the lunar_ counterpart further down uses the
     * same spelling.
     */
    public static final int februry = 2131820822;

    public static final int fileSizeSuffix = 2131820823;

    public static final int g = 2131820828;

    public static final int ghi = 2131820829;

    public static final int gigaByteSpeed = 2131820830;

    public static final int gigabyteShort = 2131820831;

    public static final int h = 2131820833;

    public static final int hide_bottom_view_on_scroll_behavior = 2131820836;

    public static final int i = 2131820842;

    public static final int icon_content_description = 2131820844;

    public static final int item_view_role_description = 2131820860;

    public static final int j = 2131820861;

    public static final int january = 2131820862;

    public static final int jkl = 2131820863;

    public static final int july = 2131820864;

    public static final int june = 2131820865;

    public static final int k = 2131820866;

    public static final int kiloByteSpeed = 2131820872;

    public static final int kilobyteShort = 2131820873;

    public static final int l = 2131820874;

    public static final int label = 2131820875;

    public static final int loading_button_dots = 2131820879;

    public static final int lockscreen_access_pattern_area = 2131820890;

    public static final int lockscreen_access_pattern_cell_added_verbose = 2131820891;

    public static final int lockscreen_access_pattern_cleared = 2131820892;

    public static final int lockscreen_access_pattern_detected = 2131820893;

    public static final int lockscreen_access_pattern_start = 2131820894;

    /**
     * Twelve lunar_ fields hold the consecutive values 2131820900 to 2131820911 in alphabetical
     * order, lunar_april lowest and lunar_september highest. Adding 1 to lunar_january
     * (2131820904) gives lunar_july (2131820905), not lunar_februry (2131820903), so arithmetic on
     * these values follows name order, not calendar order.
     */
    public static final int lunar_april = 2131820900;

    public static final int lunar_august = 2131820901;

    public static final int lunar_december = 2131820902;

    public static final int lunar_februry = 2131820903;

    public static final int lunar_january = 2131820904;

    public static final int lunar_july = 2131820905;

    public static final int lunar_june = 2131820906;

    public static final int lunar_march = 2131820907;

    public static final int lunar_may = 2131820908;

    public static final int lunar_november = 2131820909;

    public static final int lunar_october = 2131820910;

    public static final int lunar_september = 2131820911;

    public static final int m = 2131820912;

    /**
     * Four m3_ref_typeface fields take the consecutive values 2131820913 to 2131820916.
     */
    public static final int m3_ref_typeface_brand_medium = 2131820913;

    public static final int m3_ref_typeface_brand_regular = 2131820914;

    public static final int m3_ref_typeface_plain_medium = 2131820915;

    public static final int m3_ref_typeface_plain_regular = 2131820916;

    /**
     * Eleven m3_sys_motion_easing fields take the consecutive values 2131820917 to 2131820927, the
     * four emphasized names first, then the legacy, linear and standard names in alphabetical
     * order.
     */
    public static final int m3_sys_motion_easing_emphasized = 2131820917;

    public static final int m3_sys_motion_easing_emphasized_accelerate = 2131820918;

    public static final int m3_sys_motion_easing_emphasized_decelerate = 2131820919;

    public static final int m3_sys_motion_easing_emphasized_path_data = 2131820920;

    public static final int m3_sys_motion_easing_legacy = 2131820921;

    public static final int m3_sys_motion_easing_legacy_accelerate = 2131820922;

    public static final int m3_sys_motion_easing_legacy_decelerate = 2131820923;

    public static final int m3_sys_motion_easing_linear = 2131820924;

    public static final int m3_sys_motion_easing_standard = 2131820925;

    public static final int m3_sys_motion_easing_standard_accelerate = 2131820926;

    public static final int m3_sys_motion_easing_standard_decelerate = 2131820927;

    public static final int march = 2131820930;

    /**
     * From material_clock_display_divider at 2131820931 to
     * material_timepicker_text_input_mode_description at 2131820950, the twenty material_ fields
     * have values with no gaps.
     */
    public static final int material_clock_display_divider = 2131820931;

    public static final int material_clock_toggle_content_description = 2131820932;

    public static final int material_hour_selection = 2131820933;

    public static final int material_hour_suffix = 2131820934;

    public static final int material_minute_selection = 2131820935;

    public static final int material_minute_suffix = 2131820936;

    public static final int material_motion_easing_accelerated = 2131820937;

    public static final int material_motion_easing_decelerated = 2131820938;

    public static final int material_motion_easing_emphasized = 2131820939;

    public static final int material_motion_easing_linear = 2131820940;

    public static final int material_motion_easing_standard = 2131820941;

    public static final int material_slider_range_end = 2131820942;

    public static final int material_slider_range_start = 2131820943;

    public static final int material_timepicker_am = 2131820944;

    public static final int material_timepicker_clock_mode_description = 2131820945;

    public static final int material_timepicker_hour = 2131820946;

    public static final int material_timepicker_minute = 2131820947;

    public static final int material_timepicker_pm = 2131820948;

    public static final int material_timepicker_select_time = 2131820949;

    public static final int material_timepicker_text_input_mode_description = 2131820950;

    public static final int may = 2131820951;

    /**
     * The mega fields sit apart from the kilo, giga, tera and peta ones because ordering is by
     * name, so the size fields share no fixed stride: kilobyteShort is 2131820873 and
     * megabyteShort is 2131820954, a gap of 81.
     */
    public static final int megaByteSpeed = 2131820953;

    public static final int megabyteShort = 2131820954;

    public static final int mno = 2131820957;

    public static final int more_time_download = 2131820958;

    public static final int morning = 2131820959;

    public static final int most_time_download = 2131820960;

    /**
     * Opens a run of 36 mtrl_ fields with consecutive values from 2131820967 to 2131821002;
     * mtrl_timepicker_confirm closes it.
     */
    public static final int mtrl_badge_numberless_content_description = 2131820967;

    public static final int mtrl_chip_close_icon_content_description = 2131820968;

    public static final int mtrl_exceed_max_badge_number_content_description = 2131820969;

    public static final int mtrl_exceed_max_badge_number_suffix = 2131820970;

    public static final int mtrl_picker_a11y_next_month = 2131820971;

    public static final int mtrl_picker_a11y_prev_month = 2131820972;

    public static final int mtrl_picker_announce_current_selection = 2131820973;

    public static final int mtrl_picker_cancel = 2131820974;

    public static final int mtrl_picker_confirm = 2131820975;

    public static final int mtrl_picker_date_header_selected = 2131820976;

    public static final int mtrl_picker_date_header_title = 2131820977;

    public static final int mtrl_picker_date_header_unselected = 2131820978;

    public static final int mtrl_picker_day_of_week_column_header = 2131820979;

    public static final int mtrl_picker_invalid_format = 2131820980;

    public static final int mtrl_picker_invalid_format_example = 2131820981;

    public static final int mtrl_picker_invalid_format_use = 2131820982;

    public static final int mtrl_picker_invalid_range = 2131820983;

    public static final int mtrl_picker_navigate_to_year_description = 2131820984;

    public static final int mtrl_picker_out_of_range = 2131820985;

    public static final int mtrl_picker_range_header_only_end_selected = 2131820986;

    public static final int mtrl_picker_range_header_only_start_selected = 2131820987;

    public static final int mtrl_picker_range_header_selected = 2131820988;

    public static final int mtrl_picker_range_header_title = 2131820989;

    public static final int mtrl_picker_range_header_unselected = 2131820990;

    public static final int mtrl_picker_save = 2131820991;

    public static final int mtrl_picker_text_input_date_hint = 2131820992;

    public static final int mtrl_picker_text_input_date_range_end_hint = 2131820993;

    public static final int mtrl_picker_text_input_date_range_start_hint = 2131820994;

    public static final int mtrl_picker_text_input_day_abbr = 2131820995;

    public static final int mtrl_picker_text_input_month_abbr = 2131820996;

    public static final int mtrl_picker_text_input_year_abbr = 2131820997;

    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131820998;

    public static final int mtrl_picker_toggle_to_day_selection = 2131820999;

    public static final int mtrl_picker_toggle_to_text_input_mode = 2131821000;

    public static final int mtrl_picker_toggle_to_year_selection = 2131821001;

    public static final int mtrl_timepicker_confirm = 2131821002;

    public static final int n = 2131821004;

    /**
     * not_set at 2131821023 lies 19 above n at 2131821004, one of the wider gaps; as elsewhere, no
     * field here holds the numbers in between.
     */
    public static final int not_set = 2131821023;

    public static final int november = 2131821024;

    public static final int o = 2131821026;

    public static final int october = 2131821028;

    public static final int p = 2131821057;

    /**
     * The password toggle and four path_password fields take the consecutive values 2131821059 to
     * 2131821063.
     */
    public static final int password_toggle_content_description = 2131821059;

    public static final int path_password_eye = 2131821060;

    public static final int path_password_eye_mask_strike_through = 2131821061;

    public static final int path_password_eye_mask_visible = 2131821062;

    public static final int path_password_strike_through = 2131821063;

    public static final int petaByteSpeed = 2131821089;

    public static final int petabyteShort = 2131821090;

    /**
     * picker_talkback_tip at 2131821192 is 102 above petabyteShort at 2131821090, the widest gap
     * between neighbouring fields in this class.
     */
    public static final int picker_talkback_tip = 2131821192;

    public static final int pqrs = 2131821196;

    public static final int preference_copied = 2131821197;

    public static final int process_percent = 2131821205;

    public static final int q = 2131821207;

    public static final int r = 2131821211;

    public static final int red_dot_description = 2131821216;

    public static final int s = 2131821241;

    public static final int search_menu_title = 2131821272;

    public static final int september = 2131821296;

    /**
     * speed_kb_s and speed_mb_s are separate fields from kiloByteSpeed and megaByteSpeed, with
     * different values (2131821322 against 2131820872), so a caller gets a different entry
     * depending on which name it uses.
     */
    public static final int speed_kb_s = 2131821322;

    public static final int speed_mb_s = 2131821323;

    public static final int star_character = 2131821326;

    public static final int status_bar_notification_info_overflow = 2131821334;

    public static final int summary_collapsed_preference_list = 2131821350;

    /**
     * Five support_abc_ fields, 2131821351 to 2131821355, reuse the endings of some abc_ names but
     * hold their own numbers, so support_abc_searchview_description_clear (2131821351) is not
     * equal to abc_searchview_description_clear (2131820566).
     */
    public static final int support_abc_searchview_description_clear = 2131821351;

    public static final int support_abc_searchview_description_search = 2131821352;

    public static final int support_abc_searchview_description_submit = 2131821353;

    public static final int support_abc_searchview_description_voice = 2131821354;

    public static final int support_abc_toolbar_collapse_description = 2131821355;

    /**
     * switch_loading, switch_off and switch_on hold the consecutive values 2131821358 to
     * 2131821360.
     */
    public static final int switch_loading = 2131821358;

    public static final int switch_off = 2131821359;

    public static final int switch_on = 2131821360;

    public static final int t = 2131821366;

    public static final int teraByteSpeed = 2131821368;

    public static final int terabyteShort = 2131821369;

    public static final int tuv = 2131821394;

    public static final int u = 2131821395;

    public static final int v = 2131821414;

    /**
     * v7_preference_off and v7_preference_on are a separate pair from switch_off and switch_on,
     * with their own values 2131821415 and 2131821416.
     */
    public static final int v7_preference_off = 2131821415;

    public static final int v7_preference_on = 2131821416;

    public static final int w = 2131821424;

    public static final int well_character = 2131821440;

    public static final int wxyz = 2131821441;

    public static final int x = 2131821442;

    public static final int y = 2131821443;

    /**
     * ymdw, ymdwhm and ymdwshm take the consecutive values 2131821444 to 2131821446, one apart in
     * name order.
     */
    public static final int ymdw = 2131821444;

    public static final int ymdwhm = 2131821445;

    public static final int ymdwshm = 2131821446;

    /**
     * The largest value in the class, 2131821447; the span from a is 903, yet the class declares
     * far fewer fields than that, which leaves the gaps noted above.
     */
    public static final int z = 2131821447;

    /**
     * Empty private constructor that blocks instantiation; nothing ever needs to run here, since
     * all fields are constants.
     */
    private R$string() {
    }
}
