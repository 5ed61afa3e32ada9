/*
 * Lazily created singleton that owns one OkHttp client and one Retrofit instance used to create
 * API services. The holder class is initialized on the first getInstance call, which the JVM makes
 * thread-safe. Responses pass through ResponseInterceptor before Gson parsing, and calls come back
 * as RxJava Observables.
 */
package com.midenix.familylibrary.network;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.logging.HttpLoggingInterceptor.Level;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The http client use for Retrofit.
 */

public class ApiClient {

    private static boolean debug = false;
    private final int connectTimeout = 25;
    private final int writeTimeout = 25;
    private final String baseUrl = "https://api.familyapps.example/";
    private final OkHttpClient httpClient;
    private final Retrofit retrofit;


    public static ApiClient getInstance() {
        return InstanceHolder.instance;
    }

    private ApiClient() {
        // Timeouts are in seconds, and the read timeout reuses writeTimeout's 25. Logging is added
        // first, so it wraps ResponseInterceptor and sees the unwrapped body or its IOException;
        // debug is read only here, at construction.
        httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(writeTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .addInterceptor(debug ? new HttpLoggingInterceptor().setLevel(Level.BODY)
                        : new HttpLoggingInterceptor().setLevel(Level.NONE))
                .addInterceptor(new ResponseInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    public <T> T createService(Class<T> service) {
        // A null service class fails fast with an unchecked exception instead of failing inside
        // Retrofit.
        if (service == null) {
            throw new RuntimeException("Api service is null");
        }
        return retrofit.create(service);
    }

    private static class InstanceHolder {
        public final static ApiClient instance = new ApiClient();
    }
}
