/*
 * Describes one theme entry: its display strings, column count, premium and enabled flags, and a
 * download state. The long constructor fills the fixed fields. Setters later change selection,
 * index, visibility, favorite, viewed, unlocked, state and price.
 */
package com.valrator.lockscreen.locker.activity.lockstyle.pattern;

public class PatternConfig {
    private String name;
    private String title;
    private String description;
    private boolean enabled;
    private String thumbnail;
    private String preview;
    private String version;
    private int index;
    private boolean selected;
    private String tag;
    private int sortOrder;
    private int columns;
    private boolean selectable;
    private boolean premium;
    private boolean favorite;
    private boolean hidden;
    private boolean viewed;
    private boolean unlocked;
    /**
     * Starts at 1 under both constructors, because the field initializer runs before either
     * constructor body.
     */
    private int state = 1;
    private String price;

    /**
     * Leaves every field except state at its Java default: null strings, false flags and zero
     * ints.
     */
    public PatternConfig() {

    }

    /**
     * The background argument is stored as thumbnail, so getThumbnail returns it. This constructor
     * does not set tag, favorite, hidden, viewed, unlocked or price, so they keep their defaults.
     */
    public PatternConfig(
            String name,
            String title,
            String description,
            String background,
            String preview,
            boolean enabled,
            String version,
            int sortOrder,
            int columns,
            boolean premium,
            boolean selectable) {
        this.name = name;
        this.title = title;
        this.description = description;
        this.enabled = enabled;
        this.thumbnail = background;
        this.preview = preview;
        this.version = version;
        this.sortOrder = sortOrder;
        this.columns = columns;
        this.premium = premium;
        // New entries start unselected with index 1, whatever the caller passes elsewhere.
        this.selected = false;
        this.index = 1;
        this.selectable = selectable;
    }

    public String getDescription() {
        return description;
    }

    public String getPreview() {
        return preview;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getVersion() {
        return version;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * Download state of the theme zip (DownloadManager status: 1 pending, 2 running, 4 paused,
     * 8 done, 16 failed).
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
