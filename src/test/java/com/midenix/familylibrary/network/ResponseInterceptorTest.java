package com.midenix.familylibrary.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.midenix.familylibrary.data.model.AppInfo;
import com.midenix.familylibrary.data.model.AppListResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The family-apps request as ApiClient wires it (ResponseInterceptor, Gson, RxJava), with the
 * server's answer given by an interceptor behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseInterceptorTest {

    private static FamilyApi serviceAnswering(final String json, final String[] requestedUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ResponseInterceptor())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) {
                        requestedUrl[0] = chain.request().url().toString();
                        return new Response.Builder().request(chain.request())
                                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                                .body(ResponseBody.create(MediaType.parse("application/json"),
                                        json))
                                .build();
                    }
                })
                .build();
        return new Retrofit.Builder().client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("https://api.familyapps.example/")
                .build().create(FamilyApi.class);
    }

    @Test
    public void unwrapsDataIntoAppList() {
        String[] url = new String[1];
        Map<String, Object> params = new HashMap<>();
        params.put("appId", "com.valrator.lockscreen.locker");
        AppListResponse response = serviceAnswering("{\"code\":200,\"message\":\"ok\","
                + "\"data\":{\"apps\":[{\"package_name\":\"com.example.clock\",\"title\":\"Clock\","
                + "\"description\":\"A clock\",\"icon_url\":\"https://img.example/clock.png\","
                + "\"link\":\"\"}]}}", url)
                .getFamilyApps("app_family", params).toBlocking().first();

        assertEquals("https://api.familyapps.example/app_family?appId=com.valrator.lockscreen.locker",
                url[0]);
        assertEquals(1, response.getApps().size());
        AppInfo app = response.getApps().get(0);
        assertEquals("com.example.clock", app.getPackageName());
        assertEquals("Clock", app.getTitle());
        assertEquals("A clock", app.getDescription());
        assertEquals("https://img.example/clock.png", app.getIconUrl());
    }

    @Test
    public void errorCodeFailsTheRequest() {
        try {
            serviceAnswering("{\"code\":500,\"message\":\"busy\",\"data\":{}}",
                    new String[1])
                    .getFamilyApps("app_family", new HashMap<String, Object>()).toBlocking().first();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }
}
