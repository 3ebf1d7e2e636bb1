/*
 * Holds 396 int constants, one per named drawable entry, so code can hand Android resource lookups
 * a compile-time id instead of a name string. The class has no state and no behavior beyond its
 * fields: a caller reads a field, and the platform resolves the number at run time. Every value
 * follows the Android 0xPPTTEEEE resource-id layout, with package byte 0x7f and type byte 0x08, so
 * fields differ only in the low 16-bit entry index. Fields run in ASCII order of name, and each
 * value is larger than the one above it, though the entry numbers skip in places.
 */
package com.coloros.backup.mtp;

/**
 * The class is final and has only static members, so it works as a namespace. Each field is a
 * static final int set by a constant expression, so javac copies the literal into every class that
 * reads it. A value changed here reaches a caller only after that caller is recompiled.
 */
public final class R$drawable {
	/**
	 * The private constructor blocks instantiation from outside, since an instance would hold no
	 * data. Nothing in the class calls it.
	 */
	private R$drawable() {}
	/**
	 * Worked layout: 0x7f0801e7 splits into package byte 0x7f, type byte 0x08 and entry 0x01e7,
	 * which is 1*256 + 14*16 + 7 = 487. As a signed int it is 2130706432 + 524288 + 487 =
	 * 2131231207. It stays positive because the top byte 0x7f is below 0x80. This is the smallest
	 * value in the class.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f0801e7;
	/**
	 * From the field above through abc_vector_test, entries run without a break from 0x01e7 to
	 * 0x0235, so those 79 fields take 79 consecutive numbers. Adding one to an id lands on the
	 * next name only inside such an unbroken run.
	 */
	public static final int abc_action_bar_item_background_material = 0x7f0801e8;
	public static final int abc_btn_borderless_material = 0x7f0801e9;
	public static final int abc_btn_check_material = 0x7f0801ea;
	public static final int abc_btn_check_material_anim = 0x7f0801eb;
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f0801ec;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f0801ed;
	public static final int abc_btn_colored_material = 0x7f0801ee;
	public static final int abc_btn_default_mtrl_shape = 0x7f0801ef;
	public static final int abc_btn_radio_material = 0x7f0801f0;
	public static final int abc_btn_radio_material_anim = 0x7f0801f1;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f0801f2;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f0801f3;
	/**
	 * These two fields differ by one (0x01f4 and 0x01f5) even though their name suffixes differ by
	 * eleven. The trailing digits of a name carry no arithmetic link to its value.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f0801f4;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f0801f5;
	public static final int abc_cab_background_internal_bg = 0x7f0801f6;
	public static final int abc_cab_background_top_material = 0x7f0801f7;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f0801f8;
	public static final int abc_control_background_material = 0x7f0801f9;
	public static final int abc_dialog_material_background = 0x7f0801fa;
	public static final int abc_edit_text_material = 0x7f0801fb;
	public static final int abc_ic_ab_back_material = 0x7f0801fc;
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f0801fd;
	public static final int abc_ic_clear_material = 0x7f0801fe;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f0801ff;
	public static final int abc_ic_go_search_api_material = 0x7f080200;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080201;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080202;
	public static final int abc_ic_menu_overflow_material = 0x7f080203;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080204;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080205;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080206;
	public static final int abc_ic_search_api_material = 0x7f080207;
	public static final int abc_ic_voice_search_api_material = 0x7f080208;
	/**
	 * Every field is a constant expression, so it may appear as a switch case label. No two fields
	 * in the class share a value, so these names never produce duplicate labels in one switch.
	 */
	public static final int abc_item_background_holo_dark = 0x7f080209;
	public static final int abc_item_background_holo_light = 0x7f08020a;
	public static final int abc_list_divider_material = 0x7f08020b;
	public static final int abc_list_divider_mtrl_alpha = 0x7f08020c;
	public static final int abc_list_focused_holo = 0x7f08020d;
	public static final int abc_list_longpressed_holo = 0x7f08020e;
	public static final int abc_list_pressed_holo_dark = 0x7f08020f;
	public static final int abc_list_pressed_holo_light = 0x7f080210;
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f080211;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f080212;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f080213;
	public static final int abc_list_selector_disabled_holo_light = 0x7f080214;
	public static final int abc_list_selector_holo_dark = 0x7f080215;
	public static final int abc_list_selector_holo_light = 0x7f080216;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080217;
	public static final int abc_popup_background_mtrl_mult = 0x7f080218;
	public static final int abc_ratingbar_indicator_material = 0x7f080219;
	public static final int abc_ratingbar_material = 0x7f08021a;
	public static final int abc_ratingbar_small_material = 0x7f08021b;
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08021c;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08021d;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08021e;
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08021f;
	public static final int abc_scrubber_track_mtrl_alpha = 0x7f080220;
	public static final int abc_seekbar_thumb_material = 0x7f080221;
	public static final int abc_seekbar_tick_mark_material = 0x7f080222;
	public static final int abc_seekbar_track_material = 0x7f080223;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f080224;
	public static final int abc_spinner_textfield_background_material = 0x7f080225;
	public static final int abc_star_black_48dp = 0x7f080226;
	public static final int abc_star_half_black_48dp = 0x7f080227;
	public static final int abc_switch_thumb_material = 0x7f080228;
	public static final int abc_switch_track_mtrl_alpha = 0x7f080229;
	public static final int abc_tab_indicator_material = 0x7f08022a;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f08022b;
	public static final int abc_text_cursor_material = 0x7f08022c;
	public static final int abc_text_select_handle_left_mtrl = 0x7f08022d;
	public static final int abc_text_select_handle_middle_mtrl = 0x7f08022e;
	public static final int abc_text_select_handle_right_mtrl = 0x7f08022f;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f080230;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f080231;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080232;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080233;
	public static final int abc_textfield_search_material = 0x7f080234;
	/**
	 * This is the last field of the first unbroken run, at entry 0x0235 = 565. The next field is
	 * 0x0237, so no field in this class holds 0x7f080236.
	 */
	public static final int abc_vector_test = 0x7f080235;
	public static final int avd_hide_password = 0x7f080237;
	public static final int avd_show_password = 0x7f080238;
	/**
	 * Entry 0x0239 is followed by 0x0240 on the next line, a jump of seven. A field's value
	 * therefore cannot be worked out by counting lines from an earlier field.
	 */
	public static final int back =0x7f080239;
	public static final int btn_checkbox_checked_mtrl = 0x7f080240;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080241;
	public static final int btn_checkbox_unchecked_mtrl = 0x7f080242;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080243;
	public static final int btn_radio_off_mtrl = 0x7f080244;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f080245;
	public static final int btn_radio_on_mtrl = 0x7f080246;
	/**
	 * Entry 0x0248 comes two after btn_radio_on_mtrl at 0x0246; no field here holds 0x0247. The
	 * next field then jumps by ten to 0x0252.
	 */
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f080248;
	/**
	 * color_menu_ic_cancel_normal (0x0252) and coui_menu_ic_cancel_normal (0x02c3) are separate
	 * constants with different values. Swapping one name for the other changes which resource a
	 * caller gets.
	 */
	public static final int color_menu_ic_cancel_normal = 0x7f080252;
	/**
	 * This starts the longest unbroken run: from 0x025d (605) to 0x0340 (832), 228 fields in a row
	 * with one number each. The run goes through every coui_ field and on into the design_ fields.
	 */
	public static final int coui_activity_title_bar = 0x7f08025d;
	public static final int coui_alert_bottom_dialog_corner_button_background = 0x7f08025e;
	public static final int coui_alert_dialog_background = 0x7f08025f;
	public static final int coui_alert_dialog_builder_background = 0x7f080260;
	public static final int coui_alert_dialog_builder_bottom_background = 0x7f080261;
	public static final int coui_alert_dialog_item_background = 0x7f080262;
	public static final int coui_alert_dialog_tiny_builder_background = 0x7f080263;
	public static final int coui_alertdialog_button_background = 0x7f080264;
	public static final int coui_alertdialog_content_background = 0x7f080265;
	public static final int coui_alertdialog_content_full_background = 0x7f080266;
	public static final int coui_alertdialog_list_area = 0x7f080267;
	public static final int coui_alertdialog_title_bar = 0x7f080268;
	public static final int coui_app_expander_close = 0x7f080269;
	public static final int coui_app_expander_close_default = 0x7f08026a;
	public static final int coui_app_expander_open = 0x7f08026b;
	public static final int coui_app_expander_open_default = 0x7f08026c;
	public static final int coui_back_arrow = 0x7f08026d;
	public static final int coui_back_arrow_disabled = 0x7f08026e;
	public static final int coui_back_arrow_normal = 0x7f08026f;
	public static final int coui_back_arrow_pressed = 0x7f080270;
	public static final int coui_bottom_alert_dialog_bg = 0x7f080271;
	public static final int coui_bottom_tool_navigation_item_bg = 0x7f080272;
	public static final int coui_bottom_tool_navigation_item_bg_dark = 0x7f080273;
	/**
	 * A name that is a prefix of a longer name sorts first, so coui_btn_check precedes
	 * coui_btn_check_mark, which precedes coui_btn_check_off_disabled. Their values follow that
	 * order: 0x0274, 0x0275, 0x0276.
	 */
	public static final int coui_btn_check = 0x7f080274;
	public static final int coui_btn_check_mark = 0x7f080275;
	public static final int coui_btn_check_off_disabled = 0x7f080276;
	public static final int coui_btn_check_off_normal = 0x7f080277;
	public static final int coui_btn_check_on_disabled = 0x7f080278;
	public static final int coui_btn_check_on_normal = 0x7f080279;
	public static final int coui_btn_eye_off = 0x7f08027a;
	public static final int coui_btn_eye_off_anim = 0x7f08027b;
	public static final int coui_btn_eye_on = 0x7f08027c;
	public static final int coui_btn_eye_on_anim = 0x7f08027d;
	public static final int coui_btn_next = 0x7f08027e;
	public static final int coui_btn_next_disabled = 0x7f08027f;
	public static final int coui_btn_next_normal = 0x7f080280;
	public static final int coui_btn_next_pressed = 0x7f080281;
	public static final int coui_btn_part_check_on_disabled = 0x7f080282;
	public static final int coui_btn_part_check_on_normal = 0x7f080283;
	public static final int coui_btn_radio = 0x7f080284;
	public static final int coui_btn_radio_off = 0x7f080285;
	public static final int coui_btn_radio_off_disabled = 0x7f080286;
	public static final int coui_btn_radio_off_to_on_animation = 0x7f080287;
	public static final int coui_btn_radio_on = 0x7f080288;
	public static final int coui_btn_radio_on_disabled = 0x7f080289;
	public static final int coui_btn_radio_on_to_off_animation = 0x7f08028a;
	public static final int coui_btn_select = 0x7f08028b;
	public static final int coui_btn_select_disable = 0x7f08028c;
	public static final int coui_btn_select_normal = 0x7f08028d;
	public static final int coui_btn_select_pressed = 0x7f08028e;
	public static final int coui_center_alert_dialog_bg = 0x7f08028f;
	public static final int coui_checkbox_part_to_selected = 0x7f080290;
	public static final int coui_checkbox_part_to_unselected = 0x7f080291;
	public static final int coui_checkbox_selected_to_part = 0x7f080292;
	public static final int coui_checkbox_selected_to_unselected = 0x7f080293;
	public static final int coui_checkbox_state = 0x7f080294;
	public static final int coui_checkbox_unselected_to_part = 0x7f080295;
	public static final int coui_checkbox_unselected_to_selected = 0x7f080296;
	public static final int coui_date_picker_expand_icon_down = 0x7f080297;
	public static final int coui_detail_floating_arrow_down = 0x7f080298;
	public static final int coui_detail_floating_arrow_up = 0x7f080299;
	public static final int coui_detail_floating_background = 0x7f08029a;
	public static final int coui_divider_horizontal_default = 0x7f08029b;
	public static final int coui_divider_horizontal_without_padding = 0x7f08029c;
	public static final int coui_divider_preference_default = 0x7f08029d;
	public static final int coui_edittext_default_background = 0x7f08029e;
	public static final int coui_edittext_default_background_focus = 0x7f08029f;
	public static final int coui_edittext_default_background_focus_tint = 0x7f0802a0;
	public static final int coui_edittext_default_background_normal = 0x7f0802a1;
	public static final int coui_edittext_password_icon = 0x7f0802a2;
	public static final int coui_edittext_warning_background = 0x7f0802a3;
	public static final int coui_edittext_warning_background_normal = 0x7f0802a4;
	public static final int coui_expander_group = 0x7f0802a5;
	public static final int coui_fast_scroller_message_background = 0x7f0802a6;
	public static final int coui_fast_scroller_slide_bar_background = 0x7f0802a7;
	public static final int coui_fast_scroller_union = 0x7f0802a8;
	public static final int coui_free_bottom_alert_dialog_background = 0x7f0802a9;
	public static final int coui_grid_selector_background = 0x7f0802aa;
	public static final int coui_grid_selector_background_focus = 0x7f0802ab;
	public static final int coui_grid_selector_background_pressed = 0x7f0802ac;
	/**
	 * coui_ic_chevron_end (0x02ad) comes before coui_icon_btn_check (0x02af) because "ic_" sorts
	 * before "ico": '_' is 0x5f and 'o' is 0x6f.
	 */
	public static final int coui_ic_chevron_end = 0x7f0802ad;
	public static final int coui_ic_chevron_start = 0x7f0802ae;
	public static final int coui_icon_btn_check = 0x7f0802af;
	public static final int coui_icon_btn_check_off_normal = 0x7f0802b0;
	public static final int coui_icon_btn_check_on_normal = 0x7f0802b1;
	public static final int coui_icon_btn_selected_to_unselected = 0x7f0802b2;
	public static final int coui_icon_btn_unselected_to_selected = 0x7f0802b3;
	/**
	 * Index check: 0x02b4 = 692, which is 87 more than 605. The field sits 87 lines below
	 * coui_activity_title_bar, as an unbroken run requires.
	 */
	public static final int coui_install_load_progress_circle_load = 0x7f0802b4;
	public static final int coui_install_load_progress_circle_pause = 0x7f0802b5;
	public static final int coui_install_load_progress_circle_reload = 0x7f0802b6;
	public static final int coui_list_preference_bg = 0x7f0802b7;
	public static final int coui_list_selector_background = 0x7f0802b8;
	public static final int coui_list_selector_background_disabled = 0x7f0802b9;
	public static final int coui_list_selector_background_transition = 0x7f0802ba;
	public static final int coui_list_statusbar_bg = 0x7f0802bb;
	public static final int coui_list_toolbar_bg = 0x7f0802bc;
	public static final int coui_lock_pattern_inner_circle = 0x7f0802bd;
	public static final int coui_lock_pattern_outer_circle = 0x7f0802be;
	public static final int coui_menu_background = 0x7f0802bf;
	public static final int coui_menu_dropdown_panel = 0x7f0802c0;
	public static final int coui_menu_ic_cancel = 0x7f0802c1;
	public static final int coui_menu_ic_cancel_disable = 0x7f0802c2;
	/**
	 * The coui_ cancel icons (0x02c1 to 0x02c3) sit far from color_menu_ic_cancel_normal at
	 * 0x0252. Sorting is by whole name, not by the last words of a name.
	 */
	public static final int coui_menu_ic_cancel_normal = 0x7f0802c3;
	public static final int coui_menu_ic_checkbox = 0x7f0802c4;
	public static final int coui_menu_ic_checkbox_selected = 0x7f0802c5;
	public static final int coui_menu_ic_save = 0x7f0802c6;
	public static final int coui_menu_ic_save_disable = 0x7f0802c7;
	public static final int coui_menu_ic_save_normal = 0x7f0802c8;
	public static final int coui_navigation_item_icon = 0x7f0802c9;
	public static final int coui_navigation_popup_bg = 0x7f0802ca;
	public static final int coui_number_keyboard_blur_circle = 0x7f0802cb;
	public static final int coui_number_keyboard_delete = 0x7f0802cc;
	public static final int coui_number_keyboard_normal_circle = 0x7f0802cd;
	public static final int coui_number_text_cursor_default = 0x7f0802ce;
	public static final int coui_number_text_select_middle_tint = 0x7f0802cf;
	public static final int coui_page_indicator_dot = 0x7f0802d0;
	public static final int coui_page_indicator_dot_stroke = 0x7f0802d1;
	public static final int coui_pane_fold_normal = 0x7f0802d2;
	public static final int coui_pane_icon_bg = 0x7f0802d3;
	public static final int coui_panel_bg_with_shadow = 0x7f0802d4;
	public static final int coui_panel_bg_without_shadow = 0x7f0802d5;
	public static final int coui_panel_drag_view = 0x7f0802d6;
	public static final int coui_panel_nine_patch_bg_with_shadow = 0x7f0802d7;
	public static final int coui_popup_list_bottom_normal = 0x7f0802d8;
	public static final int coui_popup_list_bottom_pressed = 0x7f0802d9;
	public static final int coui_popup_list_bottom_selector = 0x7f0802da;
	public static final int coui_popup_list_center_normal = 0x7f0802db;
	public static final int coui_popup_list_center_pressed = 0x7f0802dc;
	public static final int coui_popup_list_center_selector = 0x7f0802dd;
	public static final int coui_popup_list_selector = 0x7f0802de;
	public static final int coui_popup_list_top_normal = 0x7f0802df;
	public static final int coui_popup_list_top_pressed = 0x7f0802e0;
	public static final int coui_popup_list_top_selector = 0x7f0802e1;
	/**
	 * Worked check: 0x02e2 = 2*256 + 14*16 + 2 = 738, which is 133 entries after
	 * coui_activity_title_bar at 605. That matches its position 133 fields further down the same
	 * run.
	 */
	public static final int coui_popup_window_bg = 0x7f0802e2;
	public static final int coui_preference_bg_selector = 0x7f0802e3;
	public static final int coui_progress_horizontal = 0x7f0802e4;
	public static final int coui_progress_indeterminate_horizontal = 0x7f0802e5;
	public static final int coui_progressbar_bg_full = 0x7f0802e6;
	public static final int coui_progressbar_indeterminate1 = 0x7f0802e7;
	public static final int coui_progressbar_indeterminate2 = 0x7f0802e8;
	public static final int coui_progressbar_indeterminate3 = 0x7f0802e9;
	public static final int coui_progressbar_progress_full = 0x7f0802ea;
	public static final int coui_rate_star_big_half = 0x7f0802eb;
	public static final int coui_rate_star_big_off = 0x7f0802ec;
	public static final int coui_rate_star_big_on = 0x7f0802ed;
	public static final int coui_rate_star_small_half = 0x7f0802ee;
	public static final int coui_rate_star_small_off = 0x7f0802ef;
	public static final int coui_rate_star_small_on = 0x7f0802f0;
	public static final int coui_ratingbar_drawable_big = 0x7f0802f1;
	public static final int coui_ratingbar_drawable_small = 0x7f0802f2;
	public static final int coui_recommended_last_bg = 0x7f0802f3;
	public static final int coui_round_image_view_shadow = 0x7f0802f4;
	public static final int coui_scrollbar_handle_vertical = 0x7f0802f5;
	public static final int coui_scrollbar_handle_vertical_dark = 0x7f0802f6;
	public static final int coui_scrollbar_thumb = 0x7f0802f7;
	public static final int coui_search_clear_selector = 0x7f0802f8;
	/**
	 * The underscore sorts before letters in ASCII, so coui_search_view_* (0x02f9 to 0x02fb) come
	 * before coui_searchview_* (0x02fc onward). Keeping any new field in the same byte order keeps
	 * the list and its values rising together.
	 */
	public static final int coui_search_view_close_button_selector = 0x7f0802f9;
	public static final int coui_search_view_cursor = 0x7f0802fa;
	public static final int coui_search_view_icon = 0x7f0802fb;
	public static final int coui_searchview_cancel_button_bg = 0x7f0802fc;
	public static final int coui_searchview_corner_rect_bg = 0x7f0802fd;
	public static final int coui_searchview_edit_background = 0x7f0802fe;
	public static final int coui_searchview_textfield_default = 0x7f0802ff;
	public static final int coui_searchview_textfield_disable = 0x7f080300;
	public static final int coui_searchview_voice = 0x7f080301;
	public static final int coui_searchview_voice_normal = 0x7f080302;
	public static final int coui_searchview_voice_pressed = 0x7f080303;
	public static final int coui_seek_thumb = 0x7f080304;
	public static final int coui_seek_thumb_disable = 0x7f080305;
	public static final int coui_seek_thumb_normal = 0x7f080306;
	public static final int coui_shape_btn_check = 0x7f080307;
	public static final int coui_shape_btn_check_off_disabled = 0x7f080308;
	public static final int coui_shape_btn_check_off_normal = 0x7f080309;
	public static final int coui_shape_checkbox_part_to_unselected = 0x7f08030a;
	public static final int coui_shape_checkbox_selected_to_unselected = 0x7f08030b;
	public static final int coui_shape_checkbox_state = 0x7f08030c;
	public static final int coui_shape_checkbox_unselected_to_part = 0x7f08030d;
	public static final int coui_shape_checkbox_unselected_to_selected = 0x7f08030e;
	/**
	 * Another position check inside the long run: 0x030f = 783, and 783 - 605 = 178, which equals
	 * this field's distance in fields from coui_activity_title_bar.
	 */
	public static final int coui_simple_lock_filled_rectangle_icon = 0x7f08030f;
	public static final int coui_simple_lock_outlined_rectangle_icon = 0x7f080310;
	public static final int coui_simple_lock_transparent_filled_rectangle_icon = 0x7f080311;
	public static final int coui_simple_lock_transparent_outlined_rectangle_icon = 0x7f080312;
	public static final int coui_slide_copy_background = 0x7f080313;
	public static final int coui_slide_delete_background = 0x7f080314;
	public static final int coui_slide_rename_background = 0x7f080315;
	public static final int coui_slide_view_delete = 0x7f080316;
	public static final int coui_snack_bar_background = 0x7f080317;
	public static final int coui_spinner_dropdown_background = 0x7f080318;
	public static final int coui_spinner_dropdown_background_down = 0x7f080319;
	public static final int coui_spinner_dropdown_background_up = 0x7f08031a;
	public static final int coui_support_menu_item_cover = 0x7f08031b;
	public static final int coui_tab_navigation_view_bg = 0x7f08031c;
	public static final int coui_tab_navigation_view_bg_dark = 0x7f08031d;
	/**
	 * coui_tab_navigation_view_bg (0x031c) precedes coui_tablayout_bg (0x031e) for the same
	 * byte-order reason: '_' is 0x5f and 'l' is 0x6c.
	 */
	public static final int coui_tablayout_bg = 0x7f08031e;
	public static final int coui_tablayout_bg_dark = 0x7f08031f;
	public static final int coui_text_cursor_default = 0x7f080320;
	public static final int coui_text_select_left_default = 0x7f080321;
	public static final int coui_text_select_left_tint = 0x7f080322;
	public static final int coui_text_select_middle_default = 0x7f080323;
	public static final int coui_text_select_middle_tint = 0x7f080324;
	public static final int coui_text_select_right_default = 0x7f080325;
	public static final int coui_text_select_right_tint = 0x7f080326;
	public static final int coui_tool_tips_arrow_down = 0x7f080327;
	public static final int coui_tool_tips_arrow_left = 0x7f080328;
	public static final int coui_tool_tips_arrow_right = 0x7f080329;
	public static final int coui_tool_tips_arrow_up = 0x7f08032a;
	public static final int coui_tool_tips_background = 0x7f08032b;
	public static final int coui_tool_tips_delete_icon = 0x7f08032c;
	/**
	 * coui_toolbar_menu_bg at 0x032d follows coui_tool_tips_delete_icon at 0x032c. "tool_" sorts
	 * before "toolb" because '_' (0x5f) is below 'b' (0x62).
	 */
	public static final int coui_toolbar_menu_bg = 0x7f08032d;
	public static final int coui_toolbar_menu_icon_more = 0x7f08032e;
	public static final int coui_toolbar_menu_icon_more_disable = 0x7f08032f;
	public static final int coui_toolbar_menu_icon_more_normal = 0x7f080330;
	public static final int coui_toolbar_menu_icon_more_pressed = 0x7f080331;
	public static final int coui_toolbar_text_menu_bg = 0x7f080332;
	public static final int coui_touch_search_popup_bg = 0x7f080333;
	public static final int coui_touchsearch_collect_normal = 0x7f080334;
	public static final int coui_touchsearch_point = 0x7f080335;
	public static final int coui_touchsearch_second_name_background = 0x7f080336;
	public static final int coui_touchsearch_second_name_bg = 0x7f080337;
	public static final int coui_window_background_selector = 0x7f080338;
	public static final int coui_window_background_with_card_selector = 0x7f080339;
	public static final int coui_window_bg_with_card = 0x7f08033a;
	/**
	 * This is the last coui_ field, at 0x033b = 827. The run does not break here;
	 * design_fab_background takes the very next number, 0x033c.
	 */
	public static final int coui_with_card_toolbar_bg = 0x7f08033b;
	public static final int design_fab_background = 0x7f08033c;
	public static final int design_ic_visibility = 0x7f08033d;
	public static final int design_ic_visibility_off = 0x7f08033e;
	public static final int design_password_eye = 0x7f08033f;
	/**
	 * The long run ends at 0x0340 = 832. The next field jumps twelve higher, to 0x034c.
	 */
	public static final int design_snackbar_background = 0x7f080340;
	/**
	 * The ic_ fields are scattered: 0x034c, 0x034f, 0x0350, 0x0353, 0x0354, 0x0359, then 0x035f.
	 * Neighbouring ic_ names seldom have consecutive ids.
	 */
	public static final int ic_arrow_down_24dp = 0x7f08034c;
	public static final int ic_clock_black_24dp = 0x7f08034f;
	public static final int ic_coui_btn_next = 0x7f080350;
	public static final int ic_edit_text_delete = 0x7f080353;
	public static final int ic_edit_text_delete_search_view = 0x7f080354;
	public static final int ic_keyboard_black_24dp = 0x7f080359;
	public static final int ic_m3_chip_check = 0x7f08035f;
	public static final int ic_m3_chip_checked_circle = 0x7f080360;
	public static final int ic_m3_chip_close = 0x7f080361;
	public static final int ic_mtrl_checked_circle = 0x7f080363;
	public static final int ic_mtrl_chip_checked_black = 0x7f080364;
	public static final int ic_mtrl_chip_checked_circle = 0x7f080365;
	/**
	 * ic_mtrl_ names follow ic_m3_ names because '3' (0x33) is below 't' (0x74). After 0x0366 the
	 * next field skips to 0x0370, a gap of ten.
	 */
	public static final int ic_mtrl_chip_close_circle = 0x7f080366;
	public static final int ic_search_clear_normal = 0x7f080370;
	public static final int ic_search_clear_pressed = 0x7f080371;
	/**
	 * m3_ sorts before material_ because the digit '3' is below 'a' (0x61). The m3_ values 0x037c
	 * to 0x0383 rise in that same order.
	 */
	public static final int m3_appbar_background = 0x7f08037c;
	public static final int m3_popupmenu_background_overlay = 0x7f08037d;
	public static final int m3_radiobutton_ripple = 0x7f08037e;
	public static final int m3_selection_control_ripple = 0x7f08037f;
	public static final int m3_tabs_background = 0x7f080380;
	public static final int m3_tabs_line_indicator = 0x7f080381;
	public static final int m3_tabs_rounded_line_indicator = 0x7f080382;
	public static final int m3_tabs_transparent_background = 0x7f080383;
	/**
	 * The material_ fields take 0x0388 through 0x0391: ten fields on ten consecutive numbers.
	 */
	public static final int material_cursor_drawable = 0x7f080388;
	public static final int material_ic_calendar_black_24dp = 0x7f080389;
	public static final int material_ic_clear_black_24dp = 0x7f08038a;
	public static final int material_ic_edit_black_24dp = 0x7f08038b;
	public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f08038c;
	public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f08038d;
	public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f08038e;
	public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f08038f;
	public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080390;
	public static final int material_ic_menu_arrow_up_black_24dp = 0x7f080391;
	/**
	 * The mtrl_ fields run from 0x0393 through 0x039c. navigation_empty_icon continues the run by
	 * one at 0x039d.
	 */
	public static final int mtrl_dialog_background = 0x7f080393;
	public static final int mtrl_dropdown_arrow = 0x7f080394;
	public static final int mtrl_ic_arrow_drop_down = 0x7f080395;
	public static final int mtrl_ic_arrow_drop_up = 0x7f080396;
	public static final int mtrl_ic_cancel = 0x7f080397;
	public static final int mtrl_ic_error = 0x7f080398;
	public static final int mtrl_navigation_bar_item_background = 0x7f080399;
	public static final int mtrl_popupmenu_background = 0x7f08039a;
	public static final int mtrl_popupmenu_background_overlay = 0x7f08039b;
	public static final int mtrl_tabs_default_indicator = 0x7f08039c;
	public static final int navigation_empty_icon = 0x7f08039d;
	/**
	 * This run covers 0x03a0 (928) to 0x03ab (939), twelve fields with no break. It includes
	 * notify_panel_notification_icon_bg, which sorts after every notification_ name because 'y' is
	 * above 'i'.
	 */
	public static final int notification_action_background = 0x7f0803a0;
	public static final int notification_bg = 0x7f0803a1;
	public static final int notification_bg_low = 0x7f0803a2;
	public static final int notification_bg_low_normal = 0x7f0803a3;
	public static final int notification_bg_low_pressed = 0x7f0803a4;
	public static final int notification_bg_normal = 0x7f0803a5;
	public static final int notification_bg_normal_pressed = 0x7f0803a6;
	public static final int notification_icon_background = 0x7f0803a7;
	public static final int notification_template_icon_bg = 0x7f0803a8;
	public static final int notification_template_icon_low_bg = 0x7f0803a9;
	public static final int notification_tile_bg = 0x7f0803aa;
	public static final int notify_panel_notification_icon_bg = 0x7f0803ab;
	/**
	 * The value jumps from 0x03ab to 0x03c5, a gap of 26. That is the widest step between
	 * neighbouring fields in this class.
	 */
	public static final int preference_list_divider_material = 0x7f0803c5;
	public static final int recommended_text_ripple_bg = 0x7f0803cb;
	public static final int red_dot_stroke_circle = 0x7f0803cc;
	public static final int search_linear_divider = 0x7f0803d4;
	/**
	 * The switch_ fields 0x03df to 0x03e8 are consecutive. switch_track_background sorts last
	 * among them because "tr" follows "th".
	 */
	public static final int switch_custom_track_off = 0x7f0803df;
	public static final int switch_custom_track_off_disable = 0x7f0803e0;
	public static final int switch_custom_track_on = 0x7f0803e1;
	public static final int switch_custom_track_on_disable = 0x7f0803e2;
	public static final int switch_loading = 0x7f0803e3;
	public static final int switch_themed_checked_drawable = 0x7f0803e4;
	public static final int switch_themed_loading_checked_background = 0x7f0803e5;
	public static final int switch_themed_loading_unchecked_background = 0x7f0803e6;
	public static final int switch_themed_unchecked_drawable = 0x7f0803e7;
	public static final int switch_track_background = 0x7f0803e8;
	/**
	 * test_custom_background, test_level_drawable and text_ripple_bg take 0x03eb, 0x03ec and
	 * 0x03ed. "test" sorts before "text" because 's' is below 'x'.
	 */
	public static final int test_custom_background = 0x7f0803eb;
	public static final int test_level_drawable = 0x7f0803ec;
	public static final int text_ripple_bg = 0x7f0803ed;
	/**
	 * toolbar_bg at 0x03f1 sorts before tooltip_frame_dark at 0x03f2 because 'b' is below 't'. The
	 * step from text_ripple_bg at 0x03ed is four.
	 */
	public static final int toolbar_bg = 0x7f0803f1;
	public static final int tooltip_frame_dark = 0x7f0803f2;
	public static final int tooltip_frame_light = 0x7f0803f3;
	/**
	 * This is the largest value in the class: 0x7f0803f5, with entry 0x03f5 = 3*256 + 15*16 + 5 =
	 * 1013, or 2131231733 as a signed int. From the first field the span is 1013 - 487 = 526
	 * numbers, which hold 396 fields.
	 */
	public static final int transparent_toolbar_bg = 0x7f0803f5;
}
