package com.valrator.lockscreen.locker.lockscreen;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.pingstart.adsdk.model.NativeAd;

/**
 * One message card of the lock screen and of the notification panel: an app notification, an ad,
 * or one of the app's own cards. Type codes: 0 app, 1 ad, 2 notification set-up, 3 weather,
 * 4 memory clean, 5 wallpaper updated, 6 style updated, 7 news, 8 list footer.
 */
public class LockScreenCallback {

    public String title;
    public String content;
    public Drawable icon;
    public String packageName;
    /** Large icon of the notification, owned by the list that shows it (it recycles it). */
    public Bitmap bitmap;
    /** The ad of a type 1 card; null for a card with no loaded ad. */
    public NativeAd adInfo;

    private long time;
    private String id;
    private String key;
    private int notificationId;
    private int type;
    /** Second parameter handed on with the click, e.g. the number of a missed call. */
    private String extra;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Takes over the content of a newer message for the same conversation; the card keeps its
     * place in the caller's list.
     */
    public void update(LockScreenCallback newer) {
        title = newer.title;
        content = newer.content;
        icon = newer.icon;
        packageName = newer.packageName;
        bitmap = newer.bitmap;
        adInfo = newer.adInfo;
        time = newer.time;
        id = newer.id;
        key = newer.key;
        notificationId = newer.notificationId;
        type = newer.type;
        extra = newer.extra;
    }
}
