/*
 * Mutable holder for one news entry's title, links, author, date text, summary, paging counters
 * and image list. Values go in through setters, and the summary is the only value that a getter
 * reads back.
 */
package com.valrator.lockscreen.locker.lockscreen.news;

import java.util.List;

public class NewsInfo {

    private String title;
    private String url;
    private int total;
    private int loadedCount;

    /**
     * setItems stores the list reference it is given, so later changes the caller makes to that
     * list show up here.
     */
    private List<NewsImage> items;
    private int pageIndex;
    private String cacheKey;
    private String summary;
    private String imageUrl;
    private String author;
    private String dateText;

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setItems(List<NewsImage> items) {
        this.items = items;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    public void setCacheKey(final String cacheKey) {
        this.cacheKey = cacheKey;
    }

    /**
     * The only accessor in the class; every other field is written through a setter but never read
     * back by any method here.
     */
    public String getSummary() {
        return summary;
    }

    public void setSummary(final String summary) {
        this.summary = summary;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAuthor(final String author) {
        this.author = author;
    }

    public void setDateText(final String dateText) {
        this.dateText = dateText;
    }

}
