/*
 * Holds one hot word: its title, image and link, with a read flag that decides whether the card
 * uses the text or the image layout.
 */
package com.valrator.lockscreen.locker.lockscreen.news;

public class NewsItem {
    // Tag
    private String tag;
    private String imageUrl;
    private String title;
    private String url;
    /**
     * A text tile opens url directly only when url is non-empty and this equals the card's link
     * type; otherwise it searches for the title.
     */
    private String type;
    private boolean read;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

}
