package com.valrator.lockscreen.locker.utils.request;

import com.a.b.a.f;
import com.a.b.a.j;
import com.a.b.n;

import java.util.Collections;

public class TextResponseRequest extends j {

    public TextResponseRequest(int method, String url, n.b_2<String> listener,
                               n.a_2 errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected n<String> a(com.a.b.j response) {
        com.a.b.j parsed;
        String parsedString;
        decoded:
        {
            // falls back to the default charset when the declared one cannot be used
            fallback:
            {
                try {
                    // When c is null, a new instance is built from the other fields plus an empty
                    // map. That instance is the one decoded and cached.
                    if (response.c == null) {
                        parsed = new com.a.b.j(response.a, response.b,
                                Collections.emptyMap(), response.d,
                                response.e);
                    } else {
                        parsed = response;
                    }
                } catch (Exception e) {
                    // If building that instance throws, decoding with f.a is skipped and the
                    // fallback runs on the original response.
                    parsed = response;
                    break fallback;
                }
                try {
                    parsedString = new String(parsed.b, f.a(parsed.c));
                    break decoded;
                } catch (Exception e) {
                }
            }
            // Reached after either step fails. new String(byte[]) uses the platform default
            // charset, and a null b leaves the result null.
            parsedString = null;
            if (parsed.b != null)
                parsedString = new String(parsed.b);
        }
        return n.a(parsedString, CacheHeaders.parseCacheHeaders(parsed));
    }
}
