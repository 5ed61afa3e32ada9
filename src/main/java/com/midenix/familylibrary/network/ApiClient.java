package com.midenix.familylibrary.network;

import b.x;

import java.util.concurrent.TimeUnit;

import retrofit2.a.a.i;
import retrofit2.n;

/**
 * The http client use for Retrofit.
 */

public class ApiClient {

    /**
     * Read only once, when the single instance is built, so changing it later has no effect.
     */
    private static boolean debug = false;
    /**
     * Timeouts are in seconds. writeTimeout is passed to two settings.
     */
    private final int connectTimeout = 25;
    private final int writeTimeout = 25;
    private final String baseUrl = "https://api.familyapps.example/";
    private final x httpClient;
    private final n retrofit;


    /**
     * The instance is created on first call through InstanceHolder. Every caller shares one
     * client.
     */
    public static ApiClient getInstance() {
        return InstanceHolder.instance;
    }

    private ApiClient() {
        httpClient = new x().y()
                .a(connectTimeout, TimeUnit.SECONDS)
                .b(writeTimeout, TimeUnit.SECONDS)
                .c(writeTimeout, TimeUnit.SECONDS)
                .a(debug ? new b.b.a_2().a(b.b.a_2.a_3.BODY)
                        : new b.b.a_2().a(b.b.a_2.a_3.NONE))
                .a(new ResponseInterceptor())
                .a();
        retrofit = new n.a_2()
                .a(httpClient)
                .a(retrofit2.b.a.a_2.a())
                .a(i.a())
                .a(baseUrl)
                .a();
    }

    /**
     * Throws RuntimeException for a null service class.
     */
    public <T> T createService(Class<T> service) {
        if (service == null) {
            throw new RuntimeException("Api service is null");
        }
        return retrofit.a(service);
    }

    private static class InstanceHolder {
        public final static ApiClient instance = new ApiClient();
    }
}
