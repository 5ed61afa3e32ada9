package com.valrator.lockscreen.locker.utils.request;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.NetworkResponse;

import java.util.Collections;

public class TextResponseRequest extends StringRequest {

    public TextResponseRequest(int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        NetworkResponse parsed;
        String parsedString;
        decoded:
        {
            // falls back to the default charset when the declared one cannot be used
            fallback:
            {
                try {
                    // When headers is null, a new instance is built from the other fields plus an empty
                    // map. That instance is the one decoded and cached.
                    if (response.headers == null) {
                        parsed = new NetworkResponse(response.statusCode, response.data,
                                Collections.<String, String>emptyMap(), response.notModified,
                                response.networkTimeMs);
                    } else {
                        parsed = response;
                    }
                } catch (Exception e) {
                    // If building that instance throws, decoding with parseCharset is skipped and the
                    // fallback runs on the original response.
                    parsed = response;
                    break fallback;
                }
                try {
                    parsedString = new String(parsed.data, HttpHeaderParser.parseCharset(parsed.headers));
                    break decoded;
                } catch (Exception e) {
                }
            }
            // Reached after either step fails. new String(byte[]) uses the platform default
            // charset, and a null data leaves the result null.
            parsedString = null;
            if (parsed.data != null)
                parsedString = new String(parsed.data);
        }
        return Response.success(parsedString, HttpHeaderParser.parseCacheHeaders(parsed));
    }
}
