/*
 * Builds the query parameters for the app-list request from the device locale, package, version
 * code, SDK level, current time, Android ID and SIM country, then sends them through the shared
 * Retrofit client. fetchApps builds a fresh parameter map on each call, so the timestamp reflects
 * when that request was built.
 */
package com.midenix.familylibrary.data;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.midenix.familylibrary.R;
import com.midenix.familylibrary.data.model.AppListResponse;
import com.midenix.familylibrary.data.model.RequestParams;
import com.midenix.familylibrary.network.ApiClient;
import com.midenix.familylibrary.network.FamilyApi;
import com.midenix.familylibrary.util.DeviceUtils;

import java.util.Locale;
import java.util.Map;

import rx.Observable;

public class AppDataRepository implements AppDataSource {

    private Context context;

    public AppDataRepository(Context context) {
        this.context = context;
    }

    private Map<String, Object> buildParams() {
        RequestParams requestParams = new RequestParams();
        Locale locale = context.getResources().getConfiguration().locale;
        // The value sent under the language key is the locale's country code lowercased, so a
        // locale of en_US gives "us".
        String country = locale.getCountry().toLowerCase();

        requestParams.setLanguage(country);
        requestParams.setAppId(context.getPackageName());
        requestParams.setAppVersionCode(String.valueOf(DeviceUtils.getVersionCode(context)));
        requestParams.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        requestParams.setTimestamp(String.valueOf(System.currentTimeMillis()));
        String aid = DeviceUtils.getAndroidId(context);
        String sim_country = DeviceUtils.getSimCountry(context);
        // The Android ID goes under both its own key and the device key; an empty ID, which is
        // what a failed lookup returns, leaves out both keys, just as an empty SIM country leaves
        // out its key.
        if (!TextUtils.isEmpty(aid)) {
            requestParams.setAndroidId(aid);
            requestParams.setDeviceId(aid);
        }
        if (!TextUtils.isEmpty(sim_country)) {
            requestParams.setLocalCountry(sim_country);
        }
        return requestParams.build();
    }

    @Override
    public Observable<AppListResponse> fetchApps() {
        return ApiClient.getInstance()
                .createService(FamilyApi.class)
                .getFamilyApps(context.getString(R.string.family_request_path), buildParams());
    }
}
