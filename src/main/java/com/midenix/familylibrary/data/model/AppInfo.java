package com.midenix.familylibrary.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One app of the family list, as an element of the response's "apps" array.
 */
public class AppInfo implements Serializable {

    @SerializedName("package_name")
    private String packageName;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("icon_url")
    private String iconUrl;
    /**
     * Store link; when empty the store page is built from the package name.
     */
    @SerializedName("link")
    private String link;

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }
}
