package com.valrator.lockscreen.locker.activity.lockstyle.pattern;

/**
 * Frame of one mask slot or of the foreground of an online style, in screen pixels: its left and
 * top, its size, and the size of the picture drawn into it.
 */
public class LockStyle {
    private int x;
    private int y;
    private int width;
    private int height;
    private int size;

    public LockStyle(int x, int y, int width, int height, int size) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.size = size;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSize() {
        return size;
    }
}
