/*
 * One wallpaper entry from the online list, parcelable so it can be passed between components.
 * WallpaperLoader fills the public fields from JSON; downloaded is only set by checkDownloaded or
 * by unparceling.
 */
package com.valrator.lockscreen.locker.activity.wallpaper.online;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valrator.lockscreen.locker.activity.wallpaper.WallpaperStorage;

import java.io.File;

public class WallpaperItem implements Parcelable {

    public String title;
    public int priority;
    public int downloadCount;
    public String label;
    public String imageUrl;
    private boolean downloaded;
    public String downloadRecordUrl;
    public String clickRecordUrl;
    public boolean favorite = false;
    public String category;

    /**
     * Downloaded means the small copy exists at the path WallpaperStorage derives from imageUrl;
     * the result is cached in downloaded.
     */
    public boolean checkDownloaded(Context context) {
        File file = new File(WallpaperStorage.getSmallWallpaperPath(context, imageUrl));
        if (file.exists()) {
            downloaded = true;
        } else {
            downloaded = false;
        }
        return downloaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, since a Parcel is read
        // back by position.
        dest.writeString(this.title);
        dest.writeInt(this.priority);
        dest.writeInt(this.downloadCount);
        dest.writeString(this.label);
        dest.writeString(this.imageUrl);
        // Booleans go through a byte because this code writes no boolean directly; any non-zero
        // byte reads back as true.
        dest.writeByte(this.downloaded ? (byte) 1 : 0);
        dest.writeString(this.downloadRecordUrl);
        dest.writeString(this.clickRecordUrl);
        dest.writeByte((byte) (this.favorite ? 1 : 0));
        dest.writeString(this.category);
    }

    public WallpaperItem() {
    }

    public WallpaperItem(Parcel in) {
        this.title = in.readString();
        this.priority = in.readInt();
        this.downloadCount = in.readInt();
        this.label = in.readString();
        this.imageUrl = in.readString();
        this.downloaded = in.readByte() != 0;
        this.downloadRecordUrl = in.readString();
        this.clickRecordUrl = in.readString();
        this.favorite = in.readByte() != 0;
        this.category = in.readString();
    }

    public static final Creator<WallpaperItem> CREATOR = new Creator<WallpaperItem>() {
        public WallpaperItem createFromParcel(Parcel source) {
            return new WallpaperItem(source);
        }

        public WallpaperItem[] newArray(int size) {
            return new WallpaperItem[size];
        }
    };
}
