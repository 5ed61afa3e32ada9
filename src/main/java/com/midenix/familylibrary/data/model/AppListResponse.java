/*
 * Gson model for the app-list body; the list field starts empty, so a body without an "apps" key
 * still yields an empty, non-null list.
 */
package com.midenix.familylibrary.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response holding the list of apps.
 */

public class AppListResponse implements Serializable {

    @SerializedName("apps")
    private List<AppInfo> apps = new ArrayList<>();

    public List<AppInfo> getApps() {
        return apps;
    }
}
