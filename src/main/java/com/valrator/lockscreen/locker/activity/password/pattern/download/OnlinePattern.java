/*
 * Holds one entry of the downloadable pattern list: the descriptive fields parsed from the server,
 * the download status and percentage, and selection, purchase and price flags set by callers. The
 * entry is Serializable, so it can be passed between components as a whole. The field-taking
 * constructor starts the entry in DownloadManager.STATUS_PENDING with progress 0, while the empty
 * constructor leaves state and progress at 0.
 */
package com.valrator.lockscreen.locker.activity.password.pattern.download;

import android.app.DownloadManager;

import java.io.Serializable;

public class OnlinePattern implements Serializable {
    private long patternId;
    private String title;
    private String pattern;
    private String preview;
    private String icon;
    private boolean free;
    private String sku;
    private boolean selected;
    private String tag;
    /**
     * Holds a DownloadManager status constant; PatternDownloader reports the same constants
     * through its listener.
     */
    private int state;
    private int progress;
    private boolean purchased;
    private String price;

    public OnlinePattern() {

    }

    /**
     * PatternListFetcher passes the item's index within the fetched page as msgId, so ids are only
     * unique inside one page. The int is widened into the long patternId.
     */
    public OnlinePattern(int msgId, String title, String pattern, String preview, String icon, boolean free,
            String sku) {
        this.patternId = msgId;
        this.title = title;
        this.pattern = pattern;
        this.preview = preview;
        this.icon = icon;
        this.free = free;
        this.sku = sku;
        this.state = DownloadManager.STATUS_PENDING;
        this.progress = 0;
    }

    public String getTitle() {
        return title;
    }

    public String getPattern() {
        return pattern;
    }

    public String getPreview() {
        return preview;
    }

    public String getIcon() {
        return icon;
    }

    public boolean getFree() {
        return free;
    }

    public String getSku() {
        return sku;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
