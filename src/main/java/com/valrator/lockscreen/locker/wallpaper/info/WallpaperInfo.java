/*
 * Holds the fields of one wallpaper entry: name, author, thumbnail and full image URLs, dimensions
 * and size.
 */
package com.valrator.lockscreen.locker.wallpaper.info;

/**
 * 壁纸信息
 */
public class WallpaperInfo {

    private String name, author, thumbUrl,url;
    private int width, height, size;

    /**
     * Note the argument order: url comes last, after the three ints.
     */
    public WallpaperInfo(String name, String author, String thumbUrl, int width, int height, int size, String url) {
        this.name = name;
        this.author = author;
        this.thumbUrl = thumbUrl;
        this.width = width;
        this.height = height;
        this.size = size;
        this.url = url;
    }

    /**
     * Leaves every field null or zero.
     */
    public WallpaperInfo(){

    }
    public String getName() {
        return name;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
