/*
 * Pairs each attribute-id array with index constants. Each array lists attribute ids in ascending
 * order, and each Name_attr constant gives the position of that attribute's id in the Name array,
 * so a lookup reads Name[Name_attr]. Within each group the index constants cover every array
 * position exactly once. For example, AdvancedSettingItemView uses 0 to 7 for its eight ids, and
 * MenuDrawer uses 0 to 15 for sixteen.
 */
package com.app.resource;

/**
 * Styleable attribute ids and their indices.
 */
public final class StyleableRes {
    /**
     * The index constants are listed by name, not by position. For example, advancedChecked is 1,
     * which selects AdvancedSettingItemView[1] = 0x7f01001b.
     */
    public static final int AdvancedSettingItemView_advancedChecked = 1;
    public static final int AdvancedSettingItemView_advancedTitle = 0;
    public static final int AdvancedSettingItemView_closeArrow = 4;
    public static final int AdvancedSettingItemView_closeBg = 7;
    public static final int AdvancedSettingItemView_editable = 3;
    public static final int AdvancedSettingItemView_openArrow = 5;
    public static final int AdvancedSettingItemView_openBg = 6;
    public static final int AdvancedSettingItemView_opened = 2;
    /**
     * Reordering or inserting an id here shifts the positions the index constants above point to,
     * so the array and its constants must change together.
     */
    public static final int[] AdvancedSettingItemView = {
        0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
        0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021
    };
    public static final int BatteryView_battery_color = 1;
    public static final int BatteryView_battery_frame = 0;
    public static final int[] BatteryView = {
        0x7f010018, 0x7f010019
    };
    public static final int MenuDrawer_mdActiveIndicator = 3;
    public static final int MenuDrawer_mdAllowIndicatorAnimation = 9;
    public static final int MenuDrawer_mdContentBackground = 0;
    public static final int MenuDrawer_mdDrawOverlay = 14;
    public static final int MenuDrawer_mdDrawerClosedUpContentDescription = 13;
    public static final int MenuDrawer_mdDrawerOpenUpContentDescription = 12;
    public static final int MenuDrawer_mdDropShadow = 7;
    public static final int MenuDrawer_mdDropShadowColor = 6;
    public static final int MenuDrawer_mdDropShadowEnabled = 4;
    public static final int MenuDrawer_mdDropShadowSize = 5;
    public static final int MenuDrawer_mdMaxAnimationDuration = 10;
    public static final int MenuDrawer_mdMenuBackground = 1;
    public static final int MenuDrawer_mdMenuSize = 2;
    public static final int MenuDrawer_mdPosition = 15;
    public static final int MenuDrawer_mdSlideDrawable = 11;
    public static final int MenuDrawer_mdTouchBezelSize = 8;
    public static final int[] MenuDrawer = {
        0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
        0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
        0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
        0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
    };
}
