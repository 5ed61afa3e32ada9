package com.valrator.lockscreen.locker.lockscreen.news.bean;

/**
 * One picture of a news item: an entry of its "img" array, {"url": "..."}.
 */
public class Img {

    private String url;

    public Img() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
