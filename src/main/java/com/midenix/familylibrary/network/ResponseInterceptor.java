package com.midenix.familylibrary.network;

import b.ac;
import b.ad;
import b.u;
import b.v;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A interception that intercept the response data,and then convert to result json.
 */
public class ResponseInterceptor implements u {

    /**
     * Expects a JSON envelope {"code", "message", "data"} and returns a response whose body is
     * only the "data" part.
     */
    private final String codeKey = "code";
    private final String messageKey = "message";
    private final String dataKey = "data";
    private final int successCode = 200;

    @Override public ac a(a_2 chain) throws IOException {
        ac response = chain.a(chain.a());
        ad responseBody = response.g();
        v contentType = responseBody.a();
        String responseString = responseBody.e();
        try {
            JSONObject baseResponse = new JSONObject(responseString);
            int code = (int) baseResponse.get(codeKey);
            String msg = (String) baseResponse.get(messageKey);
            // A code other than 200 becomes an IOException carrying the server message.
            if (code != successCode) {
                // if response is not successful, throw a IOException immediately
                throw new IOException("Response Error " + " message " + msg);
            }
            // The content type is kept. The new body is the string form of "data".
            ad newResponseBody = ad.a(contentType, baseResponse.get(dataKey).toString());
            return response.h().a(newResponseBody).a();
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON or a missing key is rethrown as an IOException.
            throw new IOException(e.getMessage());
        } finally {
            // Runs on every path. The body has already been read into responseString, and any
            // returned response carries a new body.
            response.close();
        }
    }
}
