/*
 * Unwraps the server's JSON envelope of code, message and data. On code 200 the body is replaced
 * by the JSON text of data with the original content type; otherwise the call fails with an
 * IOException carrying the message. For example {"code":200,"message":"ok","data":{"apps":[]}}
 * becomes {"apps":[]}.
 */
package com.midenix.familylibrary.network;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A interception that intercept the response data,and then convert to result json.
 */
public class ResponseInterceptor implements Interceptor {

    private final String codeKey = "code";
    private final String messageKey = "message";
    private final String dataKey = "data";
    private final int successCode = 200;

    @Override public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody responseBody = response.body();
        MediaType contentType = responseBody.contentType();
        // string() reads the whole body at once and it cannot be read again, so the new body is
        // built from this string.
        String responseString = responseBody.string();
        try {
            JSONObject baseResponse = new JSONObject(responseString);
            int code = (int) baseResponse.get(codeKey);
            String msg = (String) baseResponse.get(messageKey);
            if (code != successCode) {
                // if response is not successful, throw a IOException immediately
                throw new IOException("Response Error " + " message " + msg);
            }
            ResponseBody newResponseBody =
                    ResponseBody.create(contentType, baseResponse.get(dataKey).toString());
            return response.newBuilder().body(newResponseBody).build();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        } finally {
            response.close();
        }
    }
}
