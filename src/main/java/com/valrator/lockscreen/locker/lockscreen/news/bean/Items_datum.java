/*
 * Holds one entry of a news list as a mutable bean with a getter and setter per field. The fields
 * sent with the item (strings, boxed ints and an image list) sit beside client-side state: an
 * attached native ad, an ad position, a hot-word position, two load flags and a map of hot-word
 * entries keyed by int. Nothing is computed, and the getters hand out the stored references, so
 * every holder of an instance sees the same state.
 */
package com.valrator.lockscreen.locker.lockscreen.news.bean;

import android.util.SparseArray;

import com.pingstart.adsdk.model.NativeAd;
import com.valrator.lockscreen.locker.lockscreen.news.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of the news list. An item the server sends without content_id, layout or viewed
 * keeps 0 there (no known kind, no layout, no views), since the list unboxes all three. The int
 * positions default to 0 and the two load flags to false.
 */
public class Items_datum {
    /**
     * The 0 defaults only cover fields nobody sets; setLayout, setContent_id and setViewed take an
     * Integer, so a caller can still store null and a later unboxing would then throw.
     */
    private Integer layout = 0;
    private Integer content_id = 0;
    private String desc;
    private String title;
    private String url;
    private String created_at;
    private String source;
    private String favicon;
    private Integer viewed = 0;
    private String pubtime;
    /**
     * Starts as an empty list, but setImg stores whatever it is given, including null, and getImg
     * returns that same list, so edits through it change this item.
     */
    private List<Img> img = new ArrayList<>();
    /**
     * Stays null until setAd is called; adPosition and isLoadAd are set through their own setters,
     * so nothing here keeps the three in step.
     */
    private NativeAd ad;
    private int adPosition;
    private int hotWordPosition;
    private boolean isLoadAd;
    private boolean isLoadHotWord;
    /**
     * SparseArray keys are plain ints, so no Integer boxing; getHotWordInfo returns this live
     * array, not a copy.
     */
    private SparseArray<NewsItem> hotWordInfo = new SparseArray<>();

    public NativeAd getAd() {
        return ad;
    }

    public void setAd(NativeAd ad) {
        this.ad = ad;
    }

    public String getFavicon() {
        return favicon;
    }

    public void setFavicon(String favicon) {
        this.favicon = favicon;
    }

    public Integer getViewed() {
        return viewed;
    }

    public void setViewed(Integer viewed) {
        this.viewed = viewed;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getLayout() {
        return layout;
    }

    public void setLayout(Integer layout) {
        this.layout = layout;
    }

    public List<Img> getImg() {
        return img;
    }

    public void setImg(List<Img> img) {
        this.img = img;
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

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPubtime() {
        return pubtime;
    }

    public void setPubtime(String pubtime) {
        this.pubtime = pubtime;
    }

    public Integer getContent_id() {
        return content_id;
    }

    public void setContent_id(Integer content_id) {
        this.content_id = content_id;
    }

    public boolean isLoadAd() {
        return isLoadAd;
    }

    public void setLoadAd(boolean loadAd) {
        isLoadAd = loadAd;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public int getHotWordPosition() {
        return hotWordPosition;
    }

    public void setHotWordPosition(int hotWordPosition) {
        this.hotWordPosition = hotWordPosition;
    }

    public boolean isLoadHotWord() {
        return isLoadHotWord;
    }

    public void setLoadHotWord(boolean loadHotWord) {
        isLoadHotWord = loadHotWord;
    }

    public SparseArray<NewsItem> getHotWordInfo() {
        return hotWordInfo;
    }

    public void setHotWordInfo(SparseArray<NewsItem> hotWordInfo) {
        this.hotWordInfo = hotWordInfo;
    }
}
