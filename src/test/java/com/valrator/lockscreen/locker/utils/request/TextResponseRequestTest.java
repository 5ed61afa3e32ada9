package com.valrator.lockscreen.locker.utils.request;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TextResponseRequestTest {

    @Test
    public void bodyIsDecodedWithTheDeclaredCharset() throws Exception {
        TextResponseRequest request = new TextResponseRequest(0, "http://host/", null, null);
        byte[] body = "caf\u00e9".getBytes("ISO-8859-1");

        Response<String> response = request.parseNetworkResponse(new NetworkResponse(200, body,
                Collections.singletonMap("Content-Type", "text/plain; charset=ISO-8859-1"), false, 0L));

        assertEquals("caf\u00e9", response.result);
    }
}
