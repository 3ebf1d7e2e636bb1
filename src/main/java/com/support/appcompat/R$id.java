/*
 * Holds a fixed table of int id constants, one per name, for other code to read by field name;
 * nothing here runs logic or keeps mutable state. The 600 fields are public static final ints set
 * to literal values, so each is a compile-time constant that can serve as a switch case label.
 * Every value is distinct, and the values rise in the same order as the names are listed. That
 * order compares names character by character, so upper-case names come before lower-case ones and
 * digits sort as text rather than as numbers.
 */
package com.support.appcompat;

/**
 * Being final with only a private constructor, the class can't be extended or instantiated from
 * outside, so the table is read only through static field access such as R$id.title. The dollar
 * sign is an ordinary identifier character in Java, so the name is used exactly as written.
 */
public final class R$id {
    /**
     * Smallest value in the table. Every value lies between this one and zero_corner_chip at
     * 2131297358, a span of 1101. All 600 therefore fit as positive ints, with 2147483647 -
     * 2131297358 = 16186289 to spare below Integer.MAX_VALUE. Because that range holds 1102 slots
     * and only 600 names, 502 values inside it belong to no field here.
     */
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    /**
     * The jump from BOTTOM_START at 2131296258 to 2131296268 leaves the nine values 2131296259
     * through 2131296267 without a name in this class. Code that steps from one constant to the
     * next by adding one can't assume it lands on another field.
     */
    public static final int NO_DEBUG = 2131296268;
    public static final int SHOW_ALL = 2131296271;
    public static final int SHOW_PATH = 2131296272;
    public static final int SHOW_PROGRESS = 2131296273;
    public static final int TOP_END = 2131296275;
    public static final int TOP_START = 2131296276;
    /**
     * Upper-case names sort ahead of lower-case ones, so abl opens the lower-case run at
     * 2131296277, one above TOP_START. The values keep rising in that same character order for the
     * rest of the class.
     */
    public static final int abl = 2131296277;
    public static final int accelerate = 2131296278;
    public static final int accessibility_action_clickable_span = 2131296279;
    /**
     * The accessibility_custom_action entries are ordered by text, not by number: _1 is
     * 2131296281, _10 is 2131296282 and _2 is 2131296292. Computing an entry as
     * accessibility_custom_action_0 plus an index therefore goes wrong past index 1. For example,
     * 2131296280 + 2 gives the value of _10, not _2. Naming each constant directly avoids that.
     */
    public static final int accessibility_custom_action_0 = 2131296280;
    public static final int accessibility_custom_action_1 = 2131296281;
    public static final int accessibility_custom_action_10 = 2131296282;
    public static final int accessibility_custom_action_11 = 2131296283;
    public static final int accessibility_custom_action_12 = 2131296284;
    public static final int accessibility_custom_action_13 = 2131296285;
    public static final int accessibility_custom_action_14 = 2131296286;
    public static final int accessibility_custom_action_15 = 2131296287;
    public static final int accessibility_custom_action_16 = 2131296288;
    public static final int accessibility_custom_action_17 = 2131296289;
    public static final int accessibility_custom_action_18 = 2131296290;
    public static final int accessibility_custom_action_19 = 2131296291;
    public static final int accessibility_custom_action_2 = 2131296292;
    public static final int accessibility_custom_action_20 = 2131296293;
    public static final int accessibility_custom_action_21 = 2131296294;
    public static final int accessibility_custom_action_22 = 2131296295;
    public static final int accessibility_custom_action_23 = 2131296296;
    public static final int accessibility_custom_action_24 = 2131296297;
    public static final int accessibility_custom_action_25 = 2131296298;
    public static final int accessibility_custom_action_26 = 2131296299;
    public static final int accessibility_custom_action_27 = 2131296300;
    public static final int accessibility_custom_action_28 = 2131296301;
    public static final int accessibility_custom_action_29 = 2131296302;
    public static final int accessibility_custom_action_3 = 2131296303;
    public static final int accessibility_custom_action_30 = 2131296304;
    public static final int accessibility_custom_action_31 = 2131296305;
    public static final int accessibility_custom_action_4 = 2131296306;
    public static final int accessibility_custom_action_5 = 2131296307;
    public static final int accessibility_custom_action_6 = 2131296308;
    public static final int accessibility_custom_action_7 = 2131296309;
    public static final int accessibility_custom_action_8 = 2131296310;
    /**
     * Ending at 2131296311, the 32 accessibility_custom_action values fill 2131296280 through
     * 2131296311 with no gaps. A range test from _0 up to _9 therefore takes in all of them. A
     * test ending at _31, which is 2131296305, would miss _4 through _9.
     */
    public static final int accessibility_custom_action_9 = 2131296311;
    /**
     * action0 comes before action_bar because the digit 0 has a lower character code than the
     * underscore. The values 2131296313 to 2131296318 between them have no field here.
     */
    public static final int action0 = 2131296312;
    public static final int action_bar = 2131296319;
    public static final int action_bar_activity_content = 2131296320;
    public static final int action_bar_container = 2131296321;
    public static final int action_bar_root = 2131296322;
    public static final int action_bar_spinner = 2131296323;
    public static final int action_bar_subtitle = 2131296324;
    public static final int action_bar_title = 2131296325;
    public static final int action_container = 2131296327;
    public static final int action_context_bar = 2131296328;
    public static final int action_divider = 2131296329;
    public static final int action_image = 2131296331;
    public static final int action_menu_divider = 2131296332;
    public static final int action_menu_presenter = 2131296333;
    public static final int action_mode_bar = 2131296334;
    public static final int action_mode_bar_stub = 2131296335;
    public static final int action_mode_close_button = 2131296336;
    public static final int action_text = 2131296344;
    /**
     * actions lands at 2131296345, just after action_text. The underscore's code, 95, is below
     * that of the letter s, so every action_ name sorts ahead of actions.
     */
    public static final int actions = 2131296345;
    public static final int activity_chooser_view_content = 2131296346;
    public static final int add = 2131296347;
    public static final int adjacent = 2131296348;
    public static final int alertTitle = 2131296349;
    public static final int alert_title_scroll_view = 2131296350;
    public static final int aligned = 2131296351;
    public static final int allSelected = 2131296353;
    public static final int always = 2131296355;
    public static final int amPm = 2131296356;
    public static final int androidx_window_activity_scope = 2131296358;
    public static final int animateToEnd = 2131296359;
    public static final int animateToStart = 2131296360;
    public static final int animated_cancel_button = 2131296361;
    public static final int animated_hint = 2131296362;
    public static final int animated_hint_layout = 2131296363;
    public static final int animated_search_icon = 2131296364;
    public static final int animated_search_view = 2131296365;
    public static final int animator = 2131296366;
    public static final int appbar_layout = 2131296368;
    public static final int arc = 2131296369;
    public static final int arrow = 2131296370;
    public static final int asConfigured = 2131296371;
    public static final int assignment = 2131296373;
    public static final int async = 2131296374;
    public static final int auto = 2131296375;
    public static final int autoComplete = 2131296376;
    public static final int autoCompleteToEnd = 2131296377;
    public static final int autoCompleteToStart = 2131296378;
    public static final int automatic = 2131296379;
    /**
     * barrier at 2131296388 follows automatic at 2131296379, so the eight values in between are
     * unnamed. Alphabetical neighbours carry no promise of numeric neighbours.
     */
    public static final int barrier = 2131296388;
    public static final int baseline = 2131296389;
    public static final int bigRoundButton = 2131296392;
    public static final int blocking = 2131296393;
    public static final int body = 2131296394;
    public static final int bottom = 2131296395;
    public static final int bottom_bar = 2131296396;
    public static final int bottom_sheet_dialog = 2131296399;
    public static final int bottom_sheet_toolbar = 2131296400;
    public static final int bounce = 2131296402;
    public static final int btn = 2131296405;
    /**
     * btn_confirm is 2131296410, five above btn at 2131296405. A shared prefix doesn't put two
     * names at a fixed distance, so no value here can be derived from another by offset.
     */
    public static final int btn_confirm = 2131296410;
    public static final int buttonPanel = 2131296426;
    public static final int button_layout = 2131296428;
    public static final int calendar = 2131296430;
    public static final int cancel_action = 2131296431;
    public static final int cancel_button = 2131296432;
    public static final int cancel_divider = 2131296433;
    public static final int cardListType = 2131296434;
    public static final int center = 2131296439;
    public static final int centerCrop = 2131296440;
    public static final int centerInside = 2131296441;
    public static final int center_vertical = 2131296444;
    public static final int chain = 2131296445;
    public static final int check_box_layout = 2131296447;
    public static final int checkbox = 2131296448;
    public static final int checkbox_password = 2131296450;
    public static final int checked = 2131296451;
    public static final int checkedtextview = 2131296452;
    /**
     * chip through chip3 hold the consecutive values 2131296455 to 2131296458, so chip1 + (n - 1)
     * gives chipN for n from 1 to 3. The bare chip name sits one below chip1 and is not part of
     * the numbered run.
     */
    public static final int chip = 2131296455;
    public static final int chip1 = 2131296456;
    public static final int chip2 = 2131296457;
    public static final int chip3 = 2131296458;
    public static final int chip_group = 2131296459;
    public static final int chronometer = 2131296460;
    public static final int circle = 2131296461;
    public static final int circle_center = 2131296462;
    public static final int clear_text = 2131296464;
    public static final int click = 2131296465;
    public static final int clockwise = 2131296468;
    public static final int close = 2131296469;
    public static final int code_container_edittext = 2131296470;
    public static final int code_container_layout = 2131296471;
    public static final int collapsable = 2131296474;
    public static final int compress = 2131296485;
    public static final int confirm_button = 2131296486;
    public static final int container = 2131296495;
    public static final int content = 2131296497;
    public static final int contentPanel = 2131296498;
    public static final int contentTv = 2131296499;
    public static final int contiguous = 2131296500;
    public static final int coordinator = 2131296502;
    public static final int cos = 2131296503;
    /**
     * The 28 coui_ names from here to coui_toolbar_more_view take every value from 2131296504 to
     * 2131296531 without a gap, in text order. Within the time picker entries, ampm comes before
     * date and hour before minute only because of their spelling.
     */
    public static final int coui_appbar_subtitle_content = 2131296504;
    public static final int coui_dialog_button_divider_1 = 2131296505;
    public static final int coui_dialog_button_divider_2 = 2131296506;
    public static final int coui_draggable_vertical_linear_layout = 2131296507;
    public static final int coui_floating_button_child_fab = 2131296508;
    public static final int coui_floating_button_label = 2131296509;
    public static final int coui_floating_button_label_container = 2131296510;
    public static final int coui_floating_button_main_fab = 2131296511;
    public static final int coui_global_theme = 2131296512;
    public static final int coui_head_mark = 2131296513;
    public static final int coui_panel_content_layout = 2131296514;
    public static final int coui_popup_list_view = 2131296515;
    public static final int coui_preference = 2131296516;
    public static final int coui_preference_listview = 2131296517;
    public static final int coui_preference_widget_jump = 2131296518;
    public static final int coui_security_alert_dialog_checkbox = 2131296519;
    public static final int coui_security_alertdialog_statement = 2131296520;
    public static final int coui_statusText1 = 2131296521;
    public static final int coui_statusText_select = 2131296522;
    public static final int coui_tail_mark = 2131296523;
    public static final int coui_time_picker_ampm = 2131296524;
    public static final int coui_time_picker_date = 2131296525;
    public static final int coui_time_picker_hour = 2131296526;
    public static final int coui_time_picker_minute = 2131296527;
    public static final int coui_timepicker_hour_text = 2131296528;
    public static final int coui_timepicker_minute_text = 2131296529;
    public static final int coui_toolbar_back_view = 2131296530;
    public static final int coui_toolbar_more_view = 2131296531;
    public static final int counterclockwise = 2131296532;
    public static final int custom = 2131296534;
    public static final int customPanel = 2131296535;
    public static final int cut = 2131296536;
    public static final int date_picker_actions = 2131296538;
    public static final int date_picker_day_picker = 2131296539;
    public static final int date_picker_header = 2131296540;
    public static final int date_picker_header_month = 2131296541;
    public static final int date_picker_header_month_layout = 2131296542;
    public static final int date_picker_year_picker = 2131296543;
    public static final int day = 2131296544;
    public static final int day_picker_view_pager = 2131296545;
    public static final int decelerate = 2131296546;
    public static final int decelerateAndComplete = 2131296547;
    public static final int decor_content_parent = 2131296551;
    public static final int defaultSmallRoundButton = 2131296552;
    public static final int defaultType = 2131296553;
    public static final int default_activity_button = 2131296554;
    public static final int defualtUpOrDown = 2131296555;
    public static final int deltaRelative = 2131296556;
    public static final int design_bottom_sheet = 2131296557;
    public static final int design_menu_item_action_area = 2131296558;
    public static final int design_menu_item_action_area_stub = 2131296559;
    public static final int design_menu_item_text = 2131296560;
    public static final int design_navigation_view = 2131296561;
    public static final int dialog_button = 2131296566;
    public static final int disjoint = 2131296572;
    public static final int dismissIv = 2131296573;
    public static final int divider_line = 2131296574;
    /**
     * The six drag directions run from dragDown at 2131296576 to dragUp at 2131296581 in
     * alphabetical order: Down, End, Left, Right, Start, Up. Their numeric order therefore says
     * nothing about direction or opposites, and code that pairs opposite directions has to name
     * each constant.
     */
    public static final int dragDown = 2131296576;
    public static final int dragEnd = 2131296577;
    public static final int dragLeft = 2131296578;
    public static final int dragRight = 2131296579;
    public static final int dragStart = 2131296580;
    public static final int dragUp = 2131296581;
    public static final int drag_img = 2131296582;
    public static final int dropdown_editable = 2131296583;
    public static final int dropdown_menu = 2131296584;
    public static final int dropdown_noneditable = 2131296585;
    public static final int easeIn = 2131296586;
    public static final int easeInOut = 2131296587;
    public static final int easeOut = 2131296588;
    public static final int edit_query = 2131296589;
    public static final int edittext_container = 2131296590;
    public static final int edittext_dropdown_editable = 2131296591;
    public static final int edittext_dropdown_noneditable = 2131296592;
    public static final int elastic = 2131296593;
    public static final int end = 2131296597;
    public static final int endToStart = 2131296598;
    public static final int end_padder = 2131296600;
    public static final int expand = 2131296605;
    public static final int expand_activities_button = 2131296606;
    public static final int expanded_menu = 2131296608;
    public static final int fade = 2131296610;
    public static final int failUpOrDown = 2131296611;
    public static final int fill = 2131296615;
    public static final int filled = 2131296618;
    public static final int first_panel_container = 2131296619;
    public static final int fitCenter = 2131296620;
    public static final int fitEnd = 2131296621;
    public static final int fitStart = 2131296622;
    /**
     * fitXY at 2131296624 follows fitStart at 2131296622, with 2131296623 unused between them.
     * This is another case where neighbouring names don't hold neighbouring values.
     */
    public static final int fitXY = 2131296624;
    public static final int fixed = 2131296625;
    public static final int fixedCollapsed = 2131296626;
    public static final int fixedExpanded = 2131296627;
    public static final int flip = 2131296629;
    public static final int floating = 2131296630;
    public static final int forever = 2131296636;
    public static final int four = 2131296637;
    public static final int fragment_container_view_tag = 2131296639;
    public static final int fullscreen_header = 2131296640;
    public static final int ghost_view = 2131296641;
    public static final int ghost_view_holder = 2131296642;
    public static final int gone = 2131296643;
    public static final int grid = 2131296648;
    public static final int group_divider = 2131296649;
    public static final int guideline = 2131296659;
    public static final int hardware = 2131296660;
    public static final int head = 2131296661;
    public static final int header_container = 2131296675;
    public static final int header_title = 2131296677;
    public static final int home = 2131296680;
    public static final int honorRequest = 2131296682;
    public static final int hour = 2131296686;
    public static final int icon = 2131296687;
    public static final int icon_frame = 2131296688;
    public static final int icon_group = 2131296689;
    public static final int ignore = 2131296695;
    public static final int ignoreRequest = 2131296696;
    public static final int image = 2131296697;
    public static final int img_layout = 2131296698;
    public static final int img_red_dot = 2131296699;
    public static final int info = 2131296703;
    public static final int input_count = 2131296704;
    public static final int input_layout = 2131296705;
    public static final int installGift = 2131296706;
    public static final int invisible = 2131296707;
    public static final int inward = 2131296708;
    public static final int italic = 2131296710;
    /**
     * item1 to item4 use the unbroken run 2131296711 to 2131296714, so item1 + k for k from 0 to 3
     * yields the matching itemN value. item_touch_helper_previous_elevation, five further on at
     * 2131296719, is not part of that run.
     */
    public static final int item1 = 2131296711;
    public static final int item2 = 2131296712;
    public static final int item3 = 2131296713;
    public static final int item4 = 2131296714;
    public static final int item_touch_helper_previous_elevation = 2131296719;
    public static final int itemdiver = 2131296721;
    public static final int iv_snack_bar_icon = 2131296735;
    public static final int jumpToEnd = 2131296737;
    public static final int jumpToStart = 2131296738;
    public static final int jump_icon_red_dot = 2131296739;
    public static final int labeled = 2131296741;
    public static final int large = 2131296742;
    public static final int largeCircle = 2131296743;
    public static final int largeOval = 2131296744;
    public static final int largerCircle = 2131296746;
    public static final int layout = 2131296748;
    public static final int left = 2131296751;
    public static final int leftToRight = 2131296752;
    public static final int line = 2131296753;
    /**
     * line1 and line3 are 2131296754 and 2131296755, with no line2 between them. As a result,
     * line1 + 1 is line3.
     */
    public static final int line1 = 2131296754;
    public static final int line3 = 2131296755;
    public static final int linear = 2131296756;
    public static final int listMode = 2131296757;
    public static final int listPanel = 2131296758;
    public static final int listType = 2131296759;
    public static final int list_item = 2131296760;
    public static final int locale = 2131296772;
    public static final int ltr = 2131296775;
    public static final int main_layout = 2131296777;
    /**
     * From masked at 2131296786 to multiply at 2131296846, the 61 names in this stretch fill all
     * 61 values without a gap. The stretch includes every material_ and mtrl_ entry.
     */
    public static final int masked = 2131296786;
    public static final int material_clock_display = 2131296787;
    public static final int material_clock_face = 2131296788;
    public static final int material_clock_hand = 2131296789;
    public static final int material_clock_period_am_button = 2131296790;
    public static final int material_clock_period_pm_button = 2131296791;
    public static final int material_clock_period_toggle = 2131296792;
    public static final int material_hour_text_input = 2131296793;
    public static final int material_hour_tv = 2131296794;
    public static final int material_label = 2131296795;
    public static final int material_minute_text_input = 2131296796;
    public static final int material_minute_tv = 2131296797;
    public static final int material_textinput_timepicker = 2131296798;
    public static final int material_timepicker_cancel_button = 2131296799;
    public static final int material_timepicker_container = 2131296800;
    public static final int material_timepicker_edit_text = 2131296801;
    public static final int material_timepicker_mode_button = 2131296802;
    public static final int material_timepicker_ok_button = 2131296803;
    public static final int material_timepicker_view = 2131296804;
    public static final int material_value_index = 2131296805;
    public static final int matrix = 2131296806;
    public static final int media_actions = 2131296807;
    public static final int medium = 2131296808;
    public static final int message = 2131296809;
    public static final int middle = 2131296810;
    public static final int middleCircle = 2131296811;
    public static final int mini = 2131296812;
    public static final int minute = 2131296813;
    public static final int month = 2131296814;
    public static final int month_grid = 2131296815;
    public static final int month_navigation_bar = 2131296816;
    public static final int month_navigation_fragment_toggle = 2131296817;
    public static final int month_navigation_next = 2131296818;
    public static final int month_navigation_previous = 2131296819;
    public static final int month_title = 2131296820;
    public static final int month_view = 2131296821;
    public static final int motion_base = 2131296822;
    public static final int mtrl_anchor_parent = 2131296823;
    public static final int mtrl_calendar_day_selector_frame = 2131296824;
    public static final int mtrl_calendar_days_of_week = 2131296825;
    public static final int mtrl_calendar_frame = 2131296826;
    public static final int mtrl_calendar_main_pane = 2131296827;
    public static final int mtrl_calendar_months = 2131296828;
    public static final int mtrl_calendar_selection_frame = 2131296829;
    public static final int mtrl_calendar_text_input_frame = 2131296830;
    public static final int mtrl_calendar_year_selector_frame = 2131296831;
    public static final int mtrl_card_checked_layer_id = 2131296832;
    public static final int mtrl_child_content_container = 2131296833;
    public static final int mtrl_internal_children_alpha_tag = 2131296834;
    public static final int mtrl_motion_snapshot_view = 2131296835;
    public static final int mtrl_picker_fullscreen = 2131296836;
    public static final int mtrl_picker_header = 2131296837;
    public static final int mtrl_picker_header_selection_text = 2131296838;
    public static final int mtrl_picker_header_title_and_selection = 2131296839;
    public static final int mtrl_picker_header_toggle = 2131296840;
    public static final int mtrl_picker_text_input_date = 2131296841;
    public static final int mtrl_picker_text_input_range_end = 2131296842;
    public static final int mtrl_picker_text_input_range_start = 2131296843;
    public static final int mtrl_picker_title_text = 2131296844;
    public static final int mtrl_view_tag_bottom_padding = 2131296845;
    public static final int multiply = 2131296846;
    public static final int navigation_bar_item_active_indicator_view = 2131296850;
    public static final int navigation_bar_item_icon_container = 2131296851;
    public static final int navigation_bar_item_icon_view = 2131296852;
    public static final int navigation_bar_item_labels_group = 2131296853;
    public static final int navigation_bar_item_large_label_view = 2131296854;
    public static final int navigation_bar_item_small_label_view = 2131296855;
    public static final int navigation_header_container = 2131296857;
    public static final int never = 2131296858;
    public static final int next = 2131296862;
    public static final int noLine = 2131296863;
    public static final int noPoint = 2131296864;
    public static final int nomal = 2131296866;
    public static final int none = 2131296867;
    /**
     * normal and normalLable are 2131296868 and 2131296869. Names that differ only by a suffix
     * still get separate values, and no value in the class is used twice.
     */
    public static final int normal = 2131296868;
    public static final int normalLable = 2131296869;
    public static final int notification_background = 2131296873;
    public static final int notification_main_column = 2131296874;
    public static final int notification_main_column_container = 2131296875;
    public static final int off = 2131296876;
    public static final int on = 2131296877;
    public static final int open = 2131296880;
    public static final int outline = 2131296881;
    public static final int outward = 2131296882;
    public static final int oval = 2131296883;
    public static final int packed = 2131296888;
    public static final int paddingMode = 2131296889;
    public static final int page_indicator_dot = 2131296891;
    public static final int panel_container = 2131296892;
    public static final int panel_content = 2131296893;
    public static final int panel_content_wrapper = 2131296894;
    public static final int panel_drag_bar = 2131296895;
    public static final int panel_outside = 2131296900;
    public static final int parallax = 2131296903;
    /**
     * parent, parentPanel, parentRelative and parent_matrix take 2131296904, 2131296905,
     * 2131296906 and 2131296909. As with center, the capital letters order the camel-case names
     * ahead of the underscore form.
     */
    public static final int parent = 2131296904;
    public static final int parentPanel = 2131296905;
    public static final int parentRelative = 2131296906;
    public static final int parent_matrix = 2131296909;
    public static final int partSelected = 2131296913;
    public static final int part_normal = 2131296914;
    public static final int password_toggle = 2131296917;
    public static final int path = 2131296918;
    public static final int pathRelative = 2131296919;
    public static final int percent = 2131296921;
    public static final int pickers = 2131296926;
    public static final int pin = 2131296927;
    public static final int pointWithNum = 2131296928;
    public static final int ponitOnly = 2131296929;
    public static final int popup_item_imageView = 2131296932;
    public static final int popup_item_textView = 2131296933;
    public static final int popup_list_window_item_icon = 2131296934;
    public static final int popup_list_window_item_title = 2131296935;
    public static final int position = 2131296936;
    public static final int postLayout = 2131296937;
    public static final int preference_bottom = 2131296938;
    /**
     * next and prev are 2131296862 and 2131296950, far apart because each sits where its spelling
     * falls. There is no fixed offset between paired names.
     */
    public static final int prev = 2131296950;
    public static final int progress = 2131296952;
    public static final int progress_circular = 2131296954;
    public static final int progress_horizontal = 2131296959;
    /**
     * radio through radio_on hold 2131296980 to 2131296984 in a row. radio_off sits one below
     * radio_on only because off sorts before on, not because of any numeric meaning of the pair.
     */
    public static final int radio = 2131296980;
    public static final int radio_button = 2131296981;
    public static final int radio_layout = 2131296982;
    public static final int radio_off = 2131296983;
    public static final int radio_on = 2131296984;
    public static final int reMeasureMode = 2131296986;
    public static final int recommended_recycler_view = 2131296990;
    public static final int rectangle = 2131296991;
    public static final int rectangles = 2131296992;
    public static final int recycler_view = 2131296993;
    public static final int red_dot = 2131296994;
    /**
     * restart at 2131297015 sits 21 above red_dot at 2131296994, so the 20 values from 2131296995
     * to 2131297014 have no name here. The ids can't be treated as dense across the table.
     */
    public static final int restart = 2131297015;
    public static final int reverse = 2131297024;
    public static final int reverseSawtooth = 2131297025;
    public static final int right = 2131297026;
    public static final int rightToLeft = 2131297027;
    public static final int right_icon = 2131297029;
    public static final int right_side = 2131297030;
    public static final int rl_content = 2131297031;
    public static final int round = 2131297037;
    public static final int roundRect = 2131297038;
    public static final int rounded = 2131297039;
    public static final int row_index_key = 2131297040;
    public static final int rtl = 2131297041;
    public static final int save_non_transition_alpha = 2131297046;
    public static final int save_overlay_view = 2131297047;
    public static final int sawtooth = 2131297048;
    public static final int scale = 2131297049;
    public static final int screen = 2131297052;
    public static final int scrollIndicatorDown = 2131297054;
    public static final int scrollIndicatorUp = 2131297055;
    public static final int scrollView = 2131297056;
    public static final int scroll_button = 2131297057;
    public static final int scroll_text = 2131297058;
    public static final int scrollable = 2131297059;
    public static final int search_badge = 2131297060;
    public static final int search_bar = 2131297061;
    public static final int search_button = 2131297062;
    public static final int search_close_btn = 2131297063;
    public static final int search_edit_frame = 2131297064;
    public static final int search_go_btn = 2131297065;
    public static final int search_mag_icon = 2131297066;
    public static final int search_plate = 2131297067;
    public static final int search_src_text = 2131297068;
    public static final int search_voice_btn = 2131297069;
    public static final int second_message = 2131297070;
    public static final int secondary = 2131297071;
    public static final int seekbar = 2131297072;
    public static final int seekbar_value = 2131297073;
    public static final int select_dialog_listview = 2131297081;
    public static final int selected = 2131297088;
    public static final int selected_normal = 2131297089;
    public static final int selection_type = 2131297090;
    public static final int shadow = 2131297093;
    public static final int shortcut = 2131297095;
    public static final int sin = 2131297099;
    public static final int single_card = 2131297100;
    public static final int six = 2131297101;
    public static final int slide = 2131297103;
    public static final int small = 2131297104;
    public static final int smallCircle = 2131297105;
    public static final int smallCircleButton = 2131297106;
    public static final int smallOval = 2131297107;
    public static final int snack_bar = 2131297108;
    public static final int snackbar_action = 2131297109;
    public static final int snackbar_text = 2131297110;
    public static final int software = 2131297114;
    public static final int spacer = 2131297115;
    public static final int special_effects_controller_view_tag = 2131297116;
    public static final int specificGapMode = 2131297117;
    public static final int specificSizeMode = 2131297118;
    public static final int spinner = 2131297119;
    public static final int spline = 2131297120;
    public static final int split_action_bar = 2131297121;
    public static final int spread = 2131297122;
    public static final int spread_inside = 2131297123;
    public static final int square = 2131297124;
    public static final int src_atop = 2131297125;
    public static final int src_in = 2131297126;
    public static final int src_over = 2131297127;
    public static final int standard = 2131297130;
    public static final int start = 2131297131;
    public static final int startHorizontal = 2131297132;
    public static final int startToEnd = 2131297133;
    public static final int startVertical = 2131297134;
    public static final int staticLayout = 2131297141;
    public static final int staticPostLayout = 2131297142;
    public static final int status_bar_latest_event_content = 2131297143;
    public static final int stop = 2131297144;
    public static final int stretch = 2131297145;
    public static final int submenuarrow = 2131297147;
    public static final int submit_area = 2131297148;
    public static final int summary_text2 = 2131297151;
    public static final int switchWidget = 2131297152;
    public static final int switch_layout = 2131297153;
    public static final int tab = 2131297154;
    public static final int tabMode = 2131297155;
    /**
     * The 13 tag_ names hold 2131297156 through 2131297168 with no gap. Since no other field
     * shares any of these values, each can stand as its own case label in a switch alongside any
     * other constant here without a duplicate-label error.
     */
    public static final int tag_accessibility_actions = 2131297156;
    public static final int tag_accessibility_clickable_spans = 2131297157;
    public static final int tag_accessibility_heading = 2131297158;
    public static final int tag_accessibility_pane_title = 2131297159;
    public static final int tag_on_apply_window_listener = 2131297160;
    public static final int tag_on_receive_content_listener = 2131297161;
    public static final int tag_on_receive_content_mime_types = 2131297162;
    public static final int tag_screen_reader_focusable = 2131297163;
    public static final int tag_state_description = 2131297164;
    public static final int tag_transition_group = 2131297165;
    public static final int tag_unhandled_key_event_manager = 2131297166;
    public static final int tag_unhandled_key_listeners = 2131297167;
    public static final int tag_window_insets_animation_callback = 2131297168;
    public static final int tail = 2131297169;
    public static final int test_checkbox_android_button_tint = 2131297170;
    public static final int test_checkbox_app_button_tint = 2131297171;
    public static final int test_radiobutton_android_button_tint = 2131297172;
    public static final int test_radiobutton_app_button_tint = 2131297173;
    public static final int text = 2131297174;
    public static final int text2 = 2131297175;
    public static final int textSpacerNoButtons = 2131297177;
    public static final int textSpacerNoTitle = 2131297178;
    /**
     * text_input_end_icon through text_layout run from 2131297182 to 2131297186, while
     * textinput_counter jumps to 2131297212. The underscore in text_ sorts before the letter i in
     * textinput, so all text_ names come first. In the same way, text, text2 and
     * textSpacerNoButtons take 2131297174, 2131297175 and 2131297177, because the digit 2 sorts
     * before capital S.
     */
    public static final int text_input_end_icon = 2131297182;
    public static final int text_input_error = 2131297183;
    public static final int text_input_error_icon = 2131297184;
    public static final int text_input_start_icon = 2131297185;
    public static final int text_layout = 2131297186;
    public static final int textinput_counter = 2131297212;
    public static final int textinput_error = 2131297213;
    public static final int textinput_helper_text = 2131297214;
    public static final int textinput_placeholder = 2131297215;
    public static final int textinput_prefix_text = 2131297216;
    public static final int textinput_suffix_text = 2131297217;
    public static final int time = 2131297219;
    public static final int time_pickers = 2131297220;
    public static final int tips = 2131297223;
    /**
     * Like every field here, title is a constant variable. Code that reads R$id.title keeps the
     * value 2131297230 it was built with, so a change to a value here reaches other code only when
     * that code is built again.
     */
    public static final int title = 2131297230;
    public static final int titleDividerNoCustom = 2131297231;
    public static final int title_template = 2131297233;
    public static final int title_view_container = 2131297235;
    public static final int tool = 2131297237;
    public static final int toolbar = 2131297238;
    public static final int top = 2131297239;
    public static final int topPanel = 2131297240;
    public static final int touch_outside = 2131297245;
    public static final int touchsearch_popup_container = 2131297246;
    public static final int touchsearch_popup_content_name = 2131297247;
    public static final int touchsearch_popup_content_scrollview = 2131297248;
    public static final int touchsearch_popup_content_textview = 2131297249;
    /**
     * The five transition_ names use 2131297255 through 2131297259, and triangle follows directly
     * at 2131297260. The run is unbroken even though the names don't share a prefix at its end.
     */
    public static final int transition_current_scene = 2131297255;
    public static final int transition_layout_save = 2131297256;
    public static final int transition_position = 2131297257;
    public static final int transition_scene_layoutid_cache = 2131297258;
    public static final int transition_transform = 2131297259;
    public static final int triangle = 2131297260;
    /**
     * tv_snack_bar_action at 2131297291 is 31 above triangle at 2131297260, one of the wider gaps
     * in the table. tv_snack_bar_content follows directly at 2131297292.
     */
    public static final int tv_snack_bar_action = 2131297291;
    public static final int tv_snack_bar_content = 2131297292;
    public static final int txt_content = 2131297302;
    public static final int txt_exit = 2131297303;
    public static final int txt_statement = 2131297305;
    public static final int txt_title = 2131297307;
    /**
     * unSelected at 2131297310 and unselected at 2131297316 differ only in the case of one letter.
     * Java names are case-sensitive, so they are separate fields with separate values. The capital
     * S also places unSelected ahead of unchecked at 2131297312.
     */
    public static final int unSelected = 2131297310;
    public static final int unchecked = 2131297312;
    public static final int unclick = 2131297313;
    public static final int uniform = 2131297314;
    public static final int unlabeled = 2131297315;
    public static final int unselected = 2131297316;
    public static final int unselected_normal = 2131297317;
    public static final int up = 2131297318;
    public static final int upingOrDowning = 2131297319;
    public static final int verticalType = 2131297330;
    public static final int view_offset_helper = 2131297331;
    /**
     * The three view_tree_ names take 2131297332 through 2131297334 in a row, between
     * view_offset_helper at 2131297331 and visible at 2131297336.
     */
    public static final int view_tree_lifecycle_owner = 2131297332;
    public static final int view_tree_saved_state_registry_owner = 2131297333;
    public static final int view_tree_view_model_store_owner = 2131297334;
    public static final int visible = 2131297336;
    public static final int visible_removing_fragment_view_tag = 2131297337;
    /**
     * waitUpOrDown at 2131297349 comes twelve above visible_removing_fragment_view_tag at
     * 2131297337. As elsewhere, only the relative order of values follows the names.
     */
    public static final int waitUpOrDown = 2131297349;
    public static final int withinBounds = 2131297353;
    public static final int wrap = 2131297354;
    public static final int wrap_content = 2131297355;
    public static final int year = 2131297356;
    public static final int year_picker = 2131297357;
    /**
     * Largest value in the table, 2131297358. It sets the upper end of the 1101-wide span that
     * starts at BOTTOM_END.
     */
    public static final int zero_corner_chip = 2131297358;

    /**
     * Private and empty, so nothing outside the class can create an instance. Every field is
     * static, so an instance would carry no state anyway.
     */
    private R$id() {
    }
}
