package com.valrator.lockscreen.locker.utils;

/**
 * Screen metrics of this device in pixels, filled once by LockerUtils.saveScreenMetrics and read
 * everywhere a view or bitmap is sized to the screen.
 */
public class ScreenSize {

    private static final ScreenSize instance = new ScreenSize();

    public int width;
    public int height;
    public float density;
    public int statusBarHeight;
    public boolean hasNavigationBar;
    public int navigationBarHeight;
    /** Side of one key of the 3x4 number pads, in pixels. */
    public float numberCellSize;
    /** Side of one cell of the 3x3 pattern grids, in pixels. */
    public float patternCellSize;
    /** height / width; the shape of wallpaper crops. */
    public float heightWidthRatio;

    public static ScreenSize getInstance() {
        return instance;
    }

    public static ScreenSize get() {
        return instance;
    }
}
