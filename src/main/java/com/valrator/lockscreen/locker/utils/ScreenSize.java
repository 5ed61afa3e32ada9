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
    /** height / width; the shape of wallpaper crops. */
    public float heightWidthRatio;

    public static ScreenSize getInstance() {
        return instance;
    }

    public static ScreenSize get() {
        return instance;
    }
}
