/*
 * Fetches a URL over HTTP or HTTPS and returns its body as text, or pulls the query.results object
 * out of a JSON body. fetchQueryResults calls fetchUrlContent, which first sets the process-wide
 * default TLS socket factory, then opens the connection, sets the hostname verifier on HTTPS
 * connections, reads with 15-second timeouts and closes everything in finally. Fetch and parse
 * failures are logged and come back as null rather than as exceptions.
 */
package com.valrator.lockscreen.locker.lockscreen.weather;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRetriever {

    // Verify hostnames with the platform's default verifier
    static final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String host, SSLSession sess) {
            // The default verifier is read on each call, so a later change to HttpsURLConnection's
            // default also applies to connections already set up with this one.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sess);
        }
    };

    /**
     * Returns the body with every line ending in "\n", or null when the request fails before
     * reading starts. An exception during reading also returns null, so a partial body is never
     * returned. Bytes are decoded with the platform default charset.
     */
    public static String fetchUrlContent(String urlString) {
        BufferedReader in = null;
        HttpURLConnection urlConn = null;
        StringBuffer sb = null;

        try {
            // Runs on every fetch and replaces the default factory for all HttpsURLConnections in
            // the process; it has to come before openConnection, because a new HTTPS connection
            // takes the default factory when it is created.
            installTlsSocketFactory();

            URL url = new URL(urlString);
            final URLConnection conn = url.openConnection();
            // Both checks hold only for https URLs; any other URL is reopened and cast to
            // HttpURLConnection, and a scheme that isn't HTTP makes that cast throw, which the
            // catch turns into null.
            if (conn instanceof HttpsURLConnection && url.getProtocol().toLowerCase().equals("https")) {
                HttpsURLConnection https = (HttpsURLConnection) conn;
                https.setHostnameVerifier(hostnameVerifier);
                urlConn = https;
            } else {
                urlConn = (HttpURLConnection) url.openConnection();
            }

            // Connect and read
            urlConn.setConnectTimeout(15000);
            // A connect or read that exceeds 15000 ms throws SocketTimeoutException, which also
            // ends in the catch and a null result.
            urlConn.setReadTimeout(15000);
            urlConn.connect();

            // Read data
            in = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            sb = new StringBuffer();
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops each line terminator, so "\n" is added back after every line; a
                // body "a\r\nb" is returned as "a\nb\n".
                sb.append(line).append("\n");
            }

        } catch (Exception e) {
            Log.w("HttpRetriever", "Failed to fetch content (url=" + urlString + ")", e);
            // Clearing the buffer is what keeps a partly read body from being returned.
            sb = null;
        } finally {
            // Errors while closing are swallowed so cleanup never replaces the result already
            // decided above.
            try {
                if (in != null) {
                    in.close();
                }
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            } catch (Exception e) {
            }
        }

        return (sb == null) ? null : sb.toString();
    }

    private static void installTlsSocketFactory() {
        // Use a TLS context with the platform's default trust managers
        SSLContext tcx;
        try {
            tcx = SSLContext.getInstance("TLS");
            // Null key and trust managers make init fall back to the platform defaults; if
            // getInstance or init throws, the earlier default factory stays in place and the fetch
            // goes on.
            tcx.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(tcx.getSocketFactory());
        } catch (Exception e) {
        }
    }

    public static JSONObject fetchQueryResults(String urlString) {
        JSONObject result = null;

        String data = fetchUrlContent(urlString);
        if (data != null) {
            try {
                // Expects a body shaped like {"query":{"results":{...}}}; a missing key or a value
                // that isn't an object throws JSONException, so null is returned.
                result = new JSONObject(data).getJSONObject("query").getJSONObject("results");
            } catch (JSONException e) {
                Log.w("HttpRetriever", "Received malformed places data (url=" + urlString + ")", e);
            }
        }
        return result;
    }
}
