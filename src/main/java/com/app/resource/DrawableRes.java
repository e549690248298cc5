/*
 * Holds one named integer id per drawable as a public static final constant, so other code can
 * refer to a drawable by field name instead of a literal number. Every value shares the high half
 * 0x7f02 and differs only in the low 16 bits, from 0x7f020000 up to 0x7f02014e. The class has no
 * methods and no state. The fields are compile-time constants, so Java copies their values into
 * each class that reads them, and a changed value reaches those classes only after they are
 * recompiled.
 */
package com.app.resource;

/**
 * Drawable resource ids.
 */
public final class DrawableRes {
    /**
     * Ids mostly rise by one in the order the fields are declared, starting here at 0x7f020000.
     * Declaration order is still not id order: some names in the middle of the list hold ids from
     * 0x7f020142 upward. An id cannot be worked out from its neighbour's position in this list.
     */
    public static final int airplane_off = 0x7f020000;
    public static final int airplane_on = 0x7f020001;
    public static final int all_seekbar = 0x7f020002;
    public static final int arrow_bottom = 0x7f020003;
    public static final int arrow_up = 0x7f020004;
    public static final int battery_frame_save = 0x7f020005;
    /**
     * Out of sequence: 0x7f020147 sits between battery_frame_save (0x7f020005) and
     * battery_widget_bg (0x7f020006). Those two neighbours stay contiguous while this entry does
     * not.
     */
    public static final int battery_info_list_divider = 0x7f020147;
    public static final int battery_widget_bg = 0x7f020006;
    public static final int battery_widget_divider = 0x7f020007;
    public static final int battery_widget_more_item_bg = 0x7f020008;
    public static final int battery_widget_pressed = 0x7f020009;
    public static final int battery_widget_preview = 0x7f02000a;
    public static final int battery_widget_selector = 0x7f02000b;
    public static final int bluetooth = 0x7f02000c;
    public static final int bluetooth_off = 0x7f02000d;
    public static final int bluetooth_on = 0x7f02000e;
    public static final int bluetooth_white_off = 0x7f02000f;
    /**
     * The brightness ids follow the string order of their suffixes, not numeric order. The
     * suffixes 10, 100, 20 and 50 get 0x7f020010 through 0x7f020013, so brightness_100 is one
     * above brightness_10 and one below brightness_20.
     */
    public static final int brightness_10 = 0x7f020010;
    public static final int brightness_100 = 0x7f020011;
    public static final int brightness_20 = 0x7f020012;
    public static final int brightness_50 = 0x7f020013;
    public static final int brightness_auto = 0x7f020014;
    public static final int brightness_icon_bright = 0x7f020015;
    public static final int brightness_icon_dim = 0x7f020016;
    public static final int brightness_line = 0x7f020017;
    public static final int brightness_seekbar = 0x7f020018;
    public static final int brightness_white_10 = 0x7f020019;
    public static final int btn_disable = 0x7f02001a;
    public static final int btn_grey_normal = 0x7f02001b;
    public static final int btn_grey_pressed = 0x7f02001c;
    public static final int btn_grey_selector = 0x7f02001d;
    public static final int btn_normal = 0x7f02001e;
    public static final int btn_pressed = 0x7f02001f;
    public static final int btn_refresh = 0x7f020020;
    public static final int btn_selector = 0x7f020021;
    public static final int call_2g = 0x7f020022;
    public static final int call_3g = 0x7f020023;
    public static final int charge_calendar = 0x7f020024;
    /**
     * charge_progress_bg carries the late id 0x7f02014c, while charge_progress_drawable and
     * charge_progress_fg below it keep the consecutive ids 0x7f020025 and 0x7f020026.
     */
    public static final int charge_progress_bg = 0x7f02014c;
    public static final int charge_progress_drawable = 0x7f020025;
    public static final int charge_progress_fg = 0x7f020026;
    public static final int charge_step_bg = 0x7f020027;
    public static final int charge_step_bg_1 = 0x7f020028;
    public static final int charge_step_bg_2 = 0x7f020029;
    public static final int charge_step_bg_3 = 0x7f02002a;
    public static final int charge_step_green_circle = 0x7f02002b;
    public static final int charge_step_left_icon = 0x7f02002c;
    public static final int charge_step_mid_icon = 0x7f02002d;
    public static final int charge_step_right_icon = 0x7f02002e;
    public static final int charge_step_rotate_drawable = 0x7f02002f;
    public static final int charge_step_rotate_progress = 0x7f020030;
    public static final int check_box_normal = 0x7f020031;
    public static final int check_box_pressed = 0x7f020032;
    public static final int check_box_select_first = 0x7f020033;
    public static final int check_box_square_disable = 0x7f020034;
    public static final int check_box_square_normal = 0x7f020035;
    public static final int check_box_square_selected = 0x7f020036;
    public static final int data_off = 0x7f020037;
    public static final int data_on = 0x7f020038;
    public static final int data_white_off = 0x7f020039;
    public static final int dialog_bg = 0x7f02003a;
    public static final int dialog_divider = 0x7f02003b;
    public static final int divider = 0x7f02003c;
    public static final int fb = 0x7f02003d;
    public static final int feedback1 = 0x7f02003e;
    public static final int feedback2 = 0x7f02003f;
    public static final int game_2d = 0x7f020040;
    public static final int game_3d = 0x7f020041;
    public static final int google = 0x7f020042;
    public static final int gps = 0x7f020043;
    public static final int gps_off = 0x7f020044;
    public static final int gps_on = 0x7f020045;
    public static final int health_icon = 0x7f020046;
    public static final int ic_current_power = 0x7f020047;
    public static final int ic_health = 0x7f020048;
    public static final int ic_launcher = 0x7f020049;
    public static final int ic_power = 0x7f02004a;
    public static final int ic_refresh = 0x7f02004b;
    public static final int ic_settings = 0x7f02004c;
    public static final int ic_temperature = 0x7f02004d;
    public static final int ic_voltage = 0x7f02004e;
    public static final int icon_opt_normal_software = 0x7f02004f;
    public static final int internet_3g = 0x7f020050;
    public static final int internet_movie = 0x7f020051;
    public static final int item_checked = 0x7f020052;
    public static final int item_unchecked = 0x7f020053;
    public static final int list_arrow = 0x7f020054;
    /**
     * The normal and pressed deep list item ids (0x7f02014a, 0x7f02014b) are not next to
     * list_item_deep_selector (0x7f020055), so these states cannot be reached from the selector id
     * by offset.
     */
    public static final int list_item_deep_normal = 0x7f02014a;
    public static final int list_item_deep_pressed = 0x7f02014b;
    public static final int list_item_deep_selector = 0x7f020055;
    /**
     * The light list item states likewise use late ids (0x7f020148, 0x7f020149), apart from
     * list_item_light_selector at 0x7f020056.
     */
    public static final int list_item_light_normal = 0x7f020148;
    public static final int list_item_light_pressed = 0x7f020149;
    public static final int list_item_light_selector = 0x7f020056;
    public static final int list_item_pressed = 0x7f020057;
    public static final int list_open_arrow = 0x7f020058;
    public static final int list_sep_line = 0x7f020059;
    public static final int logo = 0x7f02005a;
    public static final int main_tab_bg = 0x7f02005b;
    public static final int main_tab_item_bg = 0x7f02005c;
    public static final int main_tab_pressed = 0x7f02005d;
    public static final int middle_deep = 0x7f02005e;
    public static final int middle_light = 0x7f02005f;
    /**
     * notif_high_0 to notif_high_9 run from 0x7f020060 to 0x7f020069 in suffix order, so for a
     * digit n from 0 to 9 the id equals notif_high_0 + n. For example, notif_high_7 is 0x7f020060
     * + 7 = 0x7f020067. The series' icon background follows at 0x7f02006a.
     */
    public static final int notif_high_0 = 0x7f020060;
    public static final int notif_high_1 = 0x7f020061;
    public static final int notif_high_2 = 0x7f020062;
    public static final int notif_high_3 = 0x7f020063;
    public static final int notif_high_4 = 0x7f020064;
    public static final int notif_high_5 = 0x7f020065;
    public static final int notif_high_6 = 0x7f020066;
    public static final int notif_high_7 = 0x7f020067;
    public static final int notif_high_8 = 0x7f020068;
    public static final int notif_high_9 = 0x7f020069;
    public static final int notif_high_icon_bg = 0x7f02006a;
    /**
     * The low series has the same layout, 0x7f02006b to 0x7f020074. For example, notif_low_3 is
     * 0x7f02006b + 3 = 0x7f02006e, and notif_low_icon_bg follows at 0x7f020075.
     */
    public static final int notif_low_0 = 0x7f02006b;
    public static final int notif_low_1 = 0x7f02006c;
    public static final int notif_low_2 = 0x7f02006d;
    public static final int notif_low_3 = 0x7f02006e;
    public static final int notif_low_4 = 0x7f02006f;
    public static final int notif_low_5 = 0x7f020070;
    public static final int notif_low_6 = 0x7f020071;
    public static final int notif_low_7 = 0x7f020072;
    public static final int notif_low_8 = 0x7f020073;
    public static final int notif_low_9 = 0x7f020074;
    public static final int notif_low_icon_bg = 0x7f020075;
    /**
     * The yellow series runs from 0x7f020076 to 0x7f02007f. For example, notif_yellow_9 is
     * 0x7f020076 + 9 = 0x7f02007f, and notif_yellow_icon_bg follows at 0x7f020080.
     */
    public static final int notif_yellow_0 = 0x7f020076;
    public static final int notif_yellow_1 = 0x7f020077;
    public static final int notif_yellow_2 = 0x7f020078;
    public static final int notif_yellow_3 = 0x7f020079;
    public static final int notif_yellow_4 = 0x7f02007a;
    public static final int notif_yellow_5 = 0x7f02007b;
    public static final int notif_yellow_6 = 0x7f02007c;
    public static final int notif_yellow_7 = 0x7f02007d;
    public static final int notif_yellow_8 = 0x7f02007e;
    public static final int notif_yellow_9 = 0x7f02007f;
    public static final int notif_yellow_icon_bg = 0x7f020080;
    public static final int notification_divider = 0x7f020081;
    /**
     * The 101 notify_icon ids for suffixes 0 to 100 cover 0x7f020082 to 0x7f0200e6, but they are
     * assigned in string order of the suffix (0, 1, 10, 100, 11, ...). The id is therefore not
     * notify_icon_0 + n. notify_icon_10 is 0x7f020084, and notify_icon_100 is 0x7f020085. Turning
     * a number from 0 to 100 into its icon id needs the field itself or an explicit table, not
     * arithmetic.
     */
    public static final int notify_icon_0 = 0x7f020082;
    public static final int notify_icon_1 = 0x7f020083;
    public static final int notify_icon_10 = 0x7f020084;
    public static final int notify_icon_100 = 0x7f020085;
    public static final int notify_icon_11 = 0x7f020086;
    public static final int notify_icon_12 = 0x7f020087;
    public static final int notify_icon_13 = 0x7f020088;
    public static final int notify_icon_14 = 0x7f020089;
    public static final int notify_icon_15 = 0x7f02008a;
    public static final int notify_icon_16 = 0x7f02008b;
    public static final int notify_icon_17 = 0x7f02008c;
    public static final int notify_icon_18 = 0x7f02008d;
    public static final int notify_icon_19 = 0x7f02008e;
    /**
     * In this string order suffix 2 comes after 19, so notify_icon_2 gets 0x7f02008f, which is
     * higher than the ids of notify_icon_10 through notify_icon_19.
     */
    public static final int notify_icon_2 = 0x7f02008f;
    public static final int notify_icon_20 = 0x7f020090;
    public static final int notify_icon_21 = 0x7f020091;
    public static final int notify_icon_22 = 0x7f020092;
    public static final int notify_icon_23 = 0x7f020093;
    public static final int notify_icon_24 = 0x7f020094;
    public static final int notify_icon_25 = 0x7f020095;
    public static final int notify_icon_26 = 0x7f020096;
    public static final int notify_icon_27 = 0x7f020097;
    public static final int notify_icon_28 = 0x7f020098;
    public static final int notify_icon_29 = 0x7f020099;
    public static final int notify_icon_3 = 0x7f02009a;
    public static final int notify_icon_30 = 0x7f02009b;
    public static final int notify_icon_31 = 0x7f02009c;
    public static final int notify_icon_32 = 0x7f02009d;
    public static final int notify_icon_33 = 0x7f02009e;
    public static final int notify_icon_34 = 0x7f02009f;
    public static final int notify_icon_35 = 0x7f0200a0;
    public static final int notify_icon_36 = 0x7f0200a1;
    public static final int notify_icon_37 = 0x7f0200a2;
    public static final int notify_icon_38 = 0x7f0200a3;
    public static final int notify_icon_39 = 0x7f0200a4;
    /**
     * notify_icon_4 (0x7f0200a5) follows notify_icon_39 (0x7f0200a4) for the same reason. Each
     * single digit lands after the two-digit suffixes that start with the digit before it.
     */
    public static final int notify_icon_4 = 0x7f0200a5;
    public static final int notify_icon_40 = 0x7f0200a6;
    public static final int notify_icon_41 = 0x7f0200a7;
    public static final int notify_icon_42 = 0x7f0200a8;
    public static final int notify_icon_43 = 0x7f0200a9;
    public static final int notify_icon_44 = 0x7f0200aa;
    public static final int notify_icon_45 = 0x7f0200ab;
    public static final int notify_icon_46 = 0x7f0200ac;
    public static final int notify_icon_47 = 0x7f0200ad;
    public static final int notify_icon_48 = 0x7f0200ae;
    public static final int notify_icon_49 = 0x7f0200af;
    public static final int notify_icon_5 = 0x7f0200b0;
    public static final int notify_icon_50 = 0x7f0200b1;
    public static final int notify_icon_51 = 0x7f0200b2;
    public static final int notify_icon_52 = 0x7f0200b3;
    public static final int notify_icon_53 = 0x7f0200b4;
    public static final int notify_icon_54 = 0x7f0200b5;
    public static final int notify_icon_55 = 0x7f0200b6;
    public static final int notify_icon_56 = 0x7f0200b7;
    public static final int notify_icon_57 = 0x7f0200b8;
    public static final int notify_icon_58 = 0x7f0200b9;
    public static final int notify_icon_59 = 0x7f0200ba;
    public static final int notify_icon_6 = 0x7f0200bb;
    public static final int notify_icon_60 = 0x7f0200bc;
    public static final int notify_icon_61 = 0x7f0200bd;
    public static final int notify_icon_62 = 0x7f0200be;
    public static final int notify_icon_63 = 0x7f0200bf;
    public static final int notify_icon_64 = 0x7f0200c0;
    public static final int notify_icon_65 = 0x7f0200c1;
    public static final int notify_icon_66 = 0x7f0200c2;
    public static final int notify_icon_67 = 0x7f0200c3;
    public static final int notify_icon_68 = 0x7f0200c4;
    public static final int notify_icon_69 = 0x7f0200c5;
    public static final int notify_icon_7 = 0x7f0200c6;
    public static final int notify_icon_70 = 0x7f0200c7;
    public static final int notify_icon_71 = 0x7f0200c8;
    public static final int notify_icon_72 = 0x7f0200c9;
    public static final int notify_icon_73 = 0x7f0200ca;
    public static final int notify_icon_74 = 0x7f0200cb;
    public static final int notify_icon_75 = 0x7f0200cc;
    public static final int notify_icon_76 = 0x7f0200cd;
    public static final int notify_icon_77 = 0x7f0200ce;
    public static final int notify_icon_78 = 0x7f0200cf;
    public static final int notify_icon_79 = 0x7f0200d0;
    public static final int notify_icon_8 = 0x7f0200d1;
    public static final int notify_icon_80 = 0x7f0200d2;
    public static final int notify_icon_81 = 0x7f0200d3;
    public static final int notify_icon_82 = 0x7f0200d4;
    public static final int notify_icon_83 = 0x7f0200d5;
    public static final int notify_icon_84 = 0x7f0200d6;
    public static final int notify_icon_85 = 0x7f0200d7;
    public static final int notify_icon_86 = 0x7f0200d8;
    public static final int notify_icon_87 = 0x7f0200d9;
    public static final int notify_icon_88 = 0x7f0200da;
    public static final int notify_icon_89 = 0x7f0200db;
    public static final int notify_icon_9 = 0x7f0200dc;
    public static final int notify_icon_90 = 0x7f0200dd;
    public static final int notify_icon_91 = 0x7f0200de;
    public static final int notify_icon_92 = 0x7f0200df;
    public static final int notify_icon_93 = 0x7f0200e0;
    public static final int notify_icon_94 = 0x7f0200e1;
    public static final int notify_icon_95 = 0x7f0200e2;
    public static final int notify_icon_96 = 0x7f0200e3;
    public static final int notify_icon_97 = 0x7f0200e4;
    public static final int notify_icon_98 = 0x7f0200e5;
    public static final int notify_icon_99 = 0x7f0200e6;
    public static final int opt_item_ok = 0x7f0200e7;
    /**
     * optimize_item_border (0x7f020144) and optimize_item_divider_bg (0x7f020143) hold late ids.
     * optimize_item_divider between them keeps its in-sequence id 0x7f0200e8.
     */
    public static final int optimize_item_border = 0x7f020144;
    public static final int optimize_item_divider = 0x7f0200e8;
    public static final int optimize_item_divider_bg = 0x7f020143;
    /**
     * Each optimize item variant (odd, oven, single) has three consecutive ids in the order
     * normal, selected, selector. For example, the odd variant uses 0x7f0200e9, 0x7f0200ea and
     * 0x7f0200eb.
     */
    public static final int optimize_item_odd_nomal = 0x7f0200e9;
    public static final int optimize_item_odd_selected = 0x7f0200ea;
    public static final int optimize_item_odd_selector = 0x7f0200eb;
    public static final int optimize_item_oven_nomal = 0x7f0200ec;
    public static final int optimize_item_oven_selected = 0x7f0200ed;
    public static final int optimize_item_oven_selector = 0x7f0200ee;
    public static final int optimize_item_single_nomal = 0x7f0200ef;
    public static final int optimize_item_single_selected = 0x7f0200f0;
    public static final int optimize_item_single_selector = 0x7f0200f1;
    public static final int play_movie = 0x7f0200f2;
    public static final int play_music = 0x7f0200f3;
    public static final int pop_btn_normal = 0x7f0200f4;
    public static final int pop_btn_pressed = 0x7f0200f5;
    public static final int rank_list_bg = 0x7f0200f6;
    public static final int rank_percentage_circle = 0x7f0200f7;
    public static final int rank_progress = 0x7f0200f8;
    public static final int rank_progress_bg = 0x7f0200f9;
    public static final int rank_progress_drawable = 0x7f0200fa;
    public static final int reading = 0x7f0200fb;
    public static final int record_video = 0x7f0200fc;
    public static final int rotation_off = 0x7f0200fd;
    public static final int rotation_on = 0x7f0200fe;
    public static final int seek_bar_bg = 0x7f0200ff;
    public static final int seek_bar_enable = 0x7f020100;
    public static final int selector_switch = 0x7f020101;
    public static final int selector_tab_btn = 0x7f020102;
    public static final int setting_arrow = 0x7f020103;
    public static final int setting_arrow_grey = 0x7f020104;
    public static final int setting_item_mid_bg = 0x7f020105;
    public static final int setting_item_mid_normal = 0x7f020106;
    public static final int setting_item_mid_pressed = 0x7f020107;
    public static final int setting_item_top_bg = 0x7f020108;
    public static final int setting_not_selected = 0x7f020109;
    public static final int setting_off = 0x7f02010a;
    public static final int setting_on = 0x7f02010b;
    public static final int setting_selected = 0x7f02010c;
    public static final int shortcut_proc_clean = 0x7f02010d;
    public static final int shortcut_proc_clean_back = 0x7f02010e;
    public static final int shortcut_proc_clean_icon = 0x7f02010f;
    public static final int shortcut_proc_clean_rotate = 0x7f020110;
    public static final int splash_image = 0x7f020111;
    public static final int sync_off = 0x7f020112;
    public static final int sync_on = 0x7f020113;
    /**
     * The four tab icon groups (charge, mode, rank, save) each take three consecutive ids in the
     * order normal, selected, selector, from 0x7f020114 through 0x7f02011f.
     */
    public static final int tab_ic_charge_normal = 0x7f020114;
    public static final int tab_ic_charge_selected = 0x7f020115;
    public static final int tab_ic_charge_selector = 0x7f020116;
    public static final int tab_ic_mode_normal = 0x7f020117;
    public static final int tab_ic_mode_selected = 0x7f020118;
    public static final int tab_ic_mode_selector = 0x7f020119;
    public static final int tab_ic_rank_normal = 0x7f02011a;
    public static final int tab_ic_rank_selected = 0x7f02011b;
    public static final int tab_ic_rank_selector = 0x7f02011c;
    public static final int tab_ic_save_normal = 0x7f02011d;
    public static final int tab_ic_save_selected = 0x7f02011e;
    public static final int tab_ic_save_selector = 0x7f02011f;
    public static final int take_photos = 0x7f020120;
    /**
     * theme_deep_color is declared first but holds the higher id, 0x7f020146. theme_light_color
     * has 0x7f020145.
     */
    public static final int theme_deep_color = 0x7f020146;
    public static final int theme_light_color = 0x7f020145;
    public static final int thumb = 0x7f020121;
    public static final int thumb_normal = 0x7f020122;
    public static final int thumb_pressed = 0x7f020123;
    /**
     * The timeout ids follow string order of the suffix, not duration. 10m, 15s, 1m, 2m, 30m and
     * 30s get 0x7f020124 through 0x7f020129, so timeout_15s (0x7f020125) sits above timeout_10m
     * (0x7f020124).
     */
    public static final int timeout_10m = 0x7f020124;
    public static final int timeout_15s = 0x7f020125;
    public static final int timeout_1m = 0x7f020126;
    public static final int timeout_2m = 0x7f020127;
    public static final int timeout_30m = 0x7f020128;
    public static final int timeout_30s = 0x7f020129;
    public static final int title_back_normal = 0x7f02012a;
    public static final int title_bg = 0x7f02012b;
    public static final int title_btn_selector = 0x7f02012c;
    public static final int toggle_open_handle = 0x7f02012d;
    public static final int toggle_open_handle_bg = 0x7f02012e;
    public static final int traffic_main_background_2 = 0x7f02012f;
    public static final int twitter = 0x7f020130;
    public static final int vibrate_off = 0x7f020131;
    public static final int vibrate_on = 0x7f020132;
    public static final int voice = 0x7f020133;
    /**
     * Volume suffixes are also in string order: 0, 100, 30 and 60 take 0x7f020134 to 0x7f020137,
     * so volume_100 comes directly after volume_0.
     */
    public static final int volume_0 = 0x7f020134;
    public static final int volume_100 = 0x7f020135;
    public static final int volume_30 = 0x7f020136;
    public static final int volume_60 = 0x7f020137;
    public static final int wave_cover = 0x7f020138;
    public static final int white_list_bottom_bg = 0x7f020139;
    public static final int white_list_normal = 0x7f02013a;
    public static final int widget_ebs = 0x7f02013b;
    public static final int widget_more = 0x7f02013c;
    public static final int widget_more_bg = 0x7f02013d;
    /**
     * These two entries hold the highest ids in the class. widget_more_item_pressed is 0x7f02014e,
     * and widget_mote_item_normal, declared after it, is 0x7f02014d.
     */
    public static final int widget_more_item_pressed = 0x7f02014e;
    public static final int widget_mote_item_normal = 0x7f02014d;
    public static final int wifi_internet = 0x7f02013e;
    public static final int wifi_off = 0x7f02013f;
    public static final int wifi_on = 0x7f020140;
    public static final int wifi_white_off = 0x7f020141;
    /**
     * transparent is declared last, outside the alphabetical order of the other names. It takes
     * 0x7f020142, the first id after wifi_white_off's 0x7f020141.
     */
    public static final int transparent = 0x7f020142;
}
