/*
 * Static lookup tables for the lock screen: asset URLs, drawable, style, layout and color resource
 * IDs, display names and font file names. Several arrays run in parallel and are read by the same
 * index, so entries must stay in the same order. The pattern themes run in the order Christmas,
 * Queen, Animals, Fluorescent across patternChristmasIcons, patternThemeNames, normalIconSets and
 * pressedIconSets. The shape icons run in one shared order across the item, normal and pressed
 * arrays. Apart from initialized and calculatorPackageName, every field is final, but the elements
 * of the final arrays can still be changed by any caller.
 */
package com.valrator.lockscreen.locker.utils;

import com.valrator.lockscreen.locker.R;

import java.io.File;

public class LockStyleConstants {
    /**
     * A mutable flag shared across the whole process; nothing in this class sets or reads it.
     */
    public static boolean initialized = false;
    public static final String[] lockStyleImageUrls = {
            "file:///android_asset/lockstyle/slide_1.jpg",
            "file:///android_asset/lockstyle/pattern_1.jpg",
            "file:///android_asset/lockstyle/digit_1.jpg",
            "file:///android_asset/lockstyle/dpicture_1.jpg",
            "file:///android_asset/lockstyle/ppicture_1.jpg",
            "file:///android_asset/lockstyle/lpicture_1.jpg",
            "file:///android_asset/lockstyle/myname_1.jpg",
            "file:///android_asset/lockstyle/mylover_1.jpg",
            "file:///android_asset/lockstyle/cpicture_1.jpg",
            "file:///android_asset/lockstyle/puzzle_1.jpg",
            "file:///android_asset/lockstyle/cpattern_1.jpg",
            "file:///android_asset/lockstyle/gpicture_1.jpg",
            "file:///android_asset/lockstyle/mixpattern_1.jpg"
    };

    /**
     * Runs parallel to mainScreenImageUrls: index 0 to 3 gives Slide, My Name, My Lover and Puzzle
     * in both arrays.
     */
    public static final String[] lockStyleNames = new String[]{
            "Slide",
            "My Name",
            "My Lover",
            "Puzzle"
    };

    /**
     * Previews for the four styles, in the same order as lockStyleNames.
     */
    public static final String[] mainScreenImageUrls = {
            "file:///android_asset/mainscreenstyle/slide_2.jpg",
            "file:///android_asset/mainscreenstyle/myname_2.jpg",
            "file:///android_asset/mainscreenstyle/mylover_2.jpg",
            "file:///android_asset/mainscreenstyle/puzzle_2.jpg",
    };

    /**
     * One preview per pattern theme, in the same order as patternThemeNames and as the rows of
     * normalIconSets and pressedIconSets. Despite the name, it holds all four themes.
     */
    public static final int[] patternChristmasIcons = new int[]{
            R.drawable.pattern_christmas,
            R.drawable.pattern_queen,
            R.drawable.pattern_animals,
            R.drawable.pattern_fluorescent
    };

    /**
     * Theme index t selects patternThemeNames[t], patternChristmasIcons[t], normalIconSets[t] and
     * pressedIconSets[t]; for example, t = 2 gives Animals.
     */
    public static final String[] patternThemeNames = new String[]{
            "Christmas",
            "Queen",
            "Animals",
            "Fluorescent"
    };

    /**
     * Nine icons, indexed 0 to 8. Entry i here pairs with entry i of christmasPressedIcons, and
     * the other themes follow the same nine-slot layout.
     */
    public static final int[] christmasNormalIcons = {
            R.drawable.pattern_chris_normal_0,
            R.drawable.pattern_chris_normal_1,
            R.drawable.pattern_chris_normal_2,
            R.drawable.pattern_chris_normal_3,
            R.drawable.pattern_chris_normal_4,
            R.drawable.pattern_chris_normal_5,
            R.drawable.pattern_chris_normal_6,
            R.drawable.pattern_chris_normal_7,
            R.drawable.pattern_chris_normal_8
    };

    public static final int[] christmasPressedIcons = {
            R.drawable.pattern_chris_pressed_0,
            R.drawable.pattern_chris_pressed_1,
            R.drawable.pattern_chris_pressed_2,
            R.drawable.pattern_chris_pressed_3,
            R.drawable.pattern_chris_pressed_4,
            R.drawable.pattern_chris_pressed_5,
            R.drawable.pattern_chris_pressed_6,
            R.drawable.pattern_chris_pressed_7,
            R.drawable.pattern_chris_pressed_8
    };

    public static final int[] animalsNormalIcons = {
            R.drawable.pattern_animals_normal_0,
            R.drawable.pattern_animals_normal_1,
            R.drawable.pattern_animals_normal_2,
            R.drawable.pattern_animals_normal_3,
            R.drawable.pattern_animals_normal_4,
            R.drawable.pattern_animals_normal_5,
            R.drawable.pattern_animals_normal_6,
            R.drawable.pattern_animals_normal_7,
            R.drawable.pattern_animals_normal_8
    };

    public static final int[] animalsPressedIcons = {
            R.drawable.pattern_animals_pressed_0,
            R.drawable.pattern_animals_pressed_1,
            R.drawable.pattern_animals_pressed_2,
            R.drawable.pattern_animals_pressed_3,
            R.drawable.pattern_animals_pressed_4,
            R.drawable.pattern_animals_pressed_5,
            R.drawable.pattern_animals_pressed_6,
            R.drawable.pattern_animals_pressed_7,
            R.drawable.pattern_animals_pressed_8
    };

    public static final int[] fluorescentNormalIcons = {
            R.drawable.pattern_fluorescent_normal_0,
            R.drawable.pattern_fluorescent_normal_1,
            R.drawable.pattern_fluorescent_normal_2,
            R.drawable.pattern_fluorescent_normal_3,
            R.drawable.pattern_fluorescent_normal_4,
            R.drawable.pattern_fluorescent_normal_5,
            R.drawable.pattern_fluorescent_normal_6,
            R.drawable.pattern_fluorescent_normal_7,
            R.drawable.pattern_fluorescent_normal_8
    };

    public static final int[] fluorescentPressedIcons = {
            R.drawable.pattern_fluorescent_pressed_0,
            R.drawable.pattern_fluorescent_pressed_1,
            R.drawable.pattern_fluorescent_pressed_2,
            R.drawable.pattern_fluorescent_pressed_3,
            R.drawable.pattern_fluorescent_pressed_4,
            R.drawable.pattern_fluorescent_pressed_5,
            R.drawable.pattern_fluorescent_pressed_6,
            R.drawable.pattern_fluorescent_pressed_7,
            R.drawable.pattern_fluorescent_pressed_8
    };

    public static final int[] queenNormalIcons = {
            R.drawable.pattern_queen_normal_0,
            R.drawable.pattern_queen_normal_1,
            R.drawable.pattern_queen_normal_2,
            R.drawable.pattern_queen_normal_3,
            R.drawable.pattern_queen_normal_4,
            R.drawable.pattern_queen_normal_5,
            R.drawable.pattern_queen_normal_6,
            R.drawable.pattern_queen_normal_7,
            R.drawable.pattern_queen_normal_8
    };

    public static final int[] queenPressedIcons = {
            R.drawable.pattern_queen_pressed_0,
            R.drawable.pattern_queen_pressed_1,
            R.drawable.pattern_queen_pressed_2,
            R.drawable.pattern_queen_pressed_3,
            R.drawable.pattern_queen_pressed_4,
            R.drawable.pattern_queen_pressed_5,
            R.drawable.pattern_queen_pressed_6,
            R.drawable.pattern_queen_pressed_7,
            R.drawable.pattern_queen_pressed_8
    };

    /**
     * Rows follow the theme order Christmas, Queen, Animals, Fluorescent, which differs from the
     * order of the field declarations above. For example, normalIconSets[1][4] is queen normal
     * icon 4, and pressedIconSets[1][4] is its pressed form.
     */
    public static final int[][] normalIconSets = {christmasNormalIcons, queenNormalIcons, animalsNormalIcons, fluorescentNormalIcons};
    public static final int[][] pressedIconSets = {christmasPressedIcons, queenPressedIcons, animalsPressedIcons, fluorescentPressedIcons};

    /**
     * Four style resources, indexed 0 to 3: none, fade, zoom and wind.
     */
    public static final int[] transitionStyles = new int[]{
            R.style.none_out,
            R.style.fade_out,
            R.style.zoom_out,
            R.style.wind_out
    };


    /**
     * Twenty-three shapes. The same index in lockStyleNormalIcons and lockStylePressedIcons gives
     * the same shape's normal and pressed drawables, so adding or removing a shape means editing
     * all three arrays at the same position.
     */
    public static final int[] lockStyleItemIcons = {
            R.drawable.lock_style_item_love,
            R.drawable.lock_style_item_circle,
            R.drawable.lock_style_item_start,
            R.drawable.lock_style_item_rect,
            R.drawable.lock_style_item_prism,
            R.drawable.lock_style_item_triangle,
            R.drawable.lock_style_item_hexagon,
            R.drawable.lock_style_item_apple,
            R.drawable.lock_style_item_strawberry,
            R.drawable.lock_style_item_pear,
            R.drawable.lock_style_item_miky,
            R.drawable.lock_style_item_duolaameng,
            R.drawable.lock_style_item_kety,
            R.drawable.lock_style_item_robot,
            R.drawable.lock_style_item_medal,
            R.drawable.lock_style_item_alarm,
            R.drawable.lock_style_item_flower,
            R.drawable.lock_style_item_strawberry_2,
            R.drawable.lock_style_item_leaf,
            R.drawable.lock_style_item_crab,
            R.drawable.lock_style_item_crown,
            R.drawable.lock_style_item_fish,
            R.drawable.lock_style_item_rect_2,
    };

    /**
     * Parallel to lockStyleItemIcons and lockStylePressedIcons, 23 entries each.
     */
    public static final int[] lockStyleNormalIcons = {
            R.drawable.lock_style_normal_love,
            R.drawable.lock_style_normal_circle,
            R.drawable.lock_style_normal_start,
            R.drawable.lock_style_normal_rect,
            R.drawable.lock_style_normal_prism,
            R.drawable.lock_style_normal_triangle,
            R.drawable.lock_style_normal_hexagon,
            R.drawable.lock_style_normal_apple,
            R.drawable.lock_style_normal_strawberry,
            R.drawable.lock_style_normal_pear,
            R.drawable.lock_style_normal_miky,
            R.drawable.lock_style_normal_doulaameng,
            R.drawable.lock_style_normal_kety,
            R.drawable.lock_style_normal_robot,
            R.drawable.lock_style_normal_medal,
            R.drawable.lock_style_normal_alarmclock,
            R.drawable.lock_style_normal_flower,
            R.drawable.lock_style_normal_strawberry_2,
            R.drawable.lock_style_normal_leaf,
            R.drawable.lock_style_normal_crab,
            R.drawable.lock_style_normal_crown,
            R.drawable.lock_style_normal_fish,
            R.drawable.lock_style_normal_rect_2,
    };

    /**
     * Pressed forms, same order and length as lockStyleNormalIcons.
     */
    public static final int[] lockStylePressedIcons = {
            R.drawable.lock_style_pressed_love,
            R.drawable.lock_style_pressed_circle,
            R.drawable.lock_style_pressed_start,
            R.drawable.lock_style_pressed_rect,
            R.drawable.lock_style_pressed_prism,
            R.drawable.lock_style_pressed_triangle,
            R.drawable.lock_style_pressed_hexagon,
            R.drawable.lock_style_pressed_apple,
            R.drawable.lock_style_pressed_strawberry,
            R.drawable.lock_style_pressed_pear,
            R.drawable.lock_style_pressed_miky,
            R.drawable.lock_style_pressed_doulaameng,
            R.drawable.lock_style_pressed_kety,
            R.drawable.lock_style_pressed_robot,
            R.drawable.lock_style_pressed_medal,
            R.drawable.lock_style_pressed_alarmclock,
            R.drawable.lock_style_pressed_flower,
            R.drawable.lock_style_pressed_strawberry_2,
            R.drawable.lock_style_pressed_leaf,
            R.drawable.lock_style_pressed_crab,
            R.drawable.lock_style_pressed_crown,
            R.drawable.lock_style_pressed_fish,
            R.drawable.lock_style_pressed_rect_2,
    };

    /**
     * Ten puzzle shape drawables, indexed 0 to 9; this array is not paired with any other in this
     * class.
     */
    public static final int[] puzzleIcons = {
            R.drawable.lock_puzzle_rect,
            R.drawable.lock_puzzle_circle,
            R.drawable.lock_puzzle_prism,
            R.drawable.lock_puzzle_octagon,
            R.drawable.lock_puzzle_triangle,
            R.drawable.lock_puzzle_flower_10,
            R.drawable.lock_puzzle_flower_4,
            R.drawable.lock_puzzle_star,
            R.drawable.lock_puzzle_hexagon,
            R.drawable.lock_puzzle_egg,
    };

    /**
     * Seven category labels, indexed 0 to 6.
     */
    public static final String[] categoryNames = {
            "VIP",
            "Love",
            "Animal",
            "Flower",
            "Landscape",
            "Festival",
            "Other"
    };

    /**
     * A file separator on both sides of "diylocker", so it can be appended straight to a storage
     * root. SystemUtils.getAppStorageDir does this, for example turning "/sdcard" into
     * "/sdcard/diylocker/".
     */
    public static final String diyLockerPathSuffix = File.separator + "diylocker" + File.separator;

    /**
     * Two screen layouts: index 0 is horizontal and index 1 is vertical.
     */
    public static final int[] layoutIds = new int[]{
            R.layout.lock_screen_horizontal,
            R.layout.lock_screen_vetical
    };

    /**
     * Fifteen color resources, indexed 0 to 14.
     */
    public static final int[] textColorIds = {
            R.color.text_color_0,
            R.color.text_color_1,
            R.color.text_color_2,
            R.color.text_color_3,
            R.color.text_color_4,
            R.color.text_color_5,
            R.color.text_color_6,
            R.color.text_color_7,
            R.color.text_color_8,
            R.color.text_color_9,
            R.color.text_color_10,
            R.color.text_color_11,
            R.color.text_color_12,
            R.color.text_color_13,
            R.color.text_color_14
    };

    /**
     * A single shared zero-length array; there are no elements that could be changed.
     */
    public static final int[] emptyIntArray = {};

    /**
     * Ten entries. The empty entry is last here but first in fontFileNamesWithDefault, and
     * font3.otf moves from index 0 here to index 3 there, so the same index picks different fonts
     * in the two arrays.
     */
    public static final String[] fontFileNames = {"font3.otf","font1.otf", "font2.otf", "font4.otf", "font5.otf", "font6.otf","font7.otf", "font8.otf", "font9.otf", ""};

    public static final String[] fontFileNamesWithDefault = {"","font1.otf", "font2.otf", "font3.otf", "font4.otf", "font5.otf", "font6.otf","font7.otf", "font8.otf", "font9.otf"};

    /**
     * Not final, so any code can reassign it at run time.
     */
    public static String calculatorPackageName = "com.android.calculator2";

    /**
     * Default of the one-shot "USER_CLICK" preference: no click is pending.
     */
    public static final boolean IS_LOCK_CLICK = false;
}
