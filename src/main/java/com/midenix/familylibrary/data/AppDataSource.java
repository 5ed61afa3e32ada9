/*
 * Abstracts where the app list comes from, so presenters depend only on this.
 */
package com.midenix.familylibrary.data;

import com.midenix.familylibrary.data.model.AppListResponse;

import rx.Observable;

public interface AppDataSource {
    Observable<AppListResponse> fetchApps();
}
