/*
 * Declares the single GET call, whose whole relative path is supplied by the caller and whose map
 * entries all become query parameters; the body is parsed into AppListResponse.
 */
package com.midenix.familylibrary.network;

import com.midenix.familylibrary.data.model.AppListResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Family Api
 */

public interface FamilyApi {

    @GET("{app_family}")
    Observable<AppListResponse> getFamilyApps(@Path("app_family") String apps,
                                       @QueryMap Map<String, Object> params);

}
