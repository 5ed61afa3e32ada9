package com.midenix.familylibrary.data;

import com.midenix.familylibrary.data.model.AppListResponse;

import rx.d_2;

/**
 * Source of the app list shown by the family screen. AppDataRepository is the implementation used
 * by FamilyActivity.
 */
public interface AppDataSource {
    d_2<AppListResponse> fetchApps();
}
