package com.midenix.familylibrary.network;

import com.midenix.familylibrary.data.model.AppListResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.d_2;

/**
 * Family Api
 */

public interface FamilyApi {

    /**
     * The caller supplies the relative path segment. Every entry in params is sent as a query
     * parameter.
     */
    @GET("{app_family}")
    d_2<AppListResponse> getFamilyApps(@Path("app_family") String apps,
                                       @QueryMap Map<String, Object> params);

}
