/*
 * Collects request query values into a map under fixed short keys; each setter overwrites any
 * earlier value for its key and returns this for chaining.
 */
package com.midenix.familylibrary.data.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Request params
 */

public class RequestParams implements Serializable {

    private Map<String, Object> params = new HashMap<>();

    public RequestParams setLanguage(String value) {
        params.put("lan", value);
        return this;
    }

    public RequestParams setOsVersion(String osv) {
        params.put("osv", osv);
        return this;
    }

    public RequestParams setAppId(String appId) {
        params.put("appId", appId);
        return this;
    }

    public RequestParams setAppVersionCode(String value) {
        params.put("app_version_code", value);
        return this;
    }

    public RequestParams setAndroidId(String androidId) {
        params.put("aid", androidId);
        return this;
    }

    public RequestParams setDeviceId(String deviceId) {
        params.put("device_id", deviceId);
        return this;
    }

    public RequestParams setLocalCountry(String country) {
        params.put("local", country);
        return this;
    }

    public RequestParams setTimestamp(String timestamp) {
        params.put("timestamp", timestamp);
        return this;
    }

    /**
     * Returns the backing map itself, not a copy, so later setter calls still change a map a
     * caller already holds.
     */
    public Map<String, Object> build() {
        return params;
    }
}
