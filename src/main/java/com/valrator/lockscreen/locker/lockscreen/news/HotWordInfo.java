/*
 * Holds a sparse array of news items keyed by int plus a keyword string; NewsContentItem reads the
 * array to build the hot-word row at the top of its list.
 */
package com.valrator.lockscreen.locker.lockscreen.news;

import android.util.SparseArray;

public class HotWordInfo {

    private SparseArray<NewsItem> hotWords;
    private String keyword;

    public SparseArray<NewsItem> getHotWords() {
        return hotWords;
    }

    public void setHotWords(SparseArray<NewsItem> hotWords) {
        this.hotWords = hotWords;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
