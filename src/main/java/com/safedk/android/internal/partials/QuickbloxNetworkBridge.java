/*
 * Wraps three URLConnection calls made for the com.quickblox package. Each one logs the URL, makes
 * the real call, and hands the URL and stream to CreativeInfoManager.a; for reads it also passes
 * the response headers. Input streams go back to the caller as returned by that call. When that
 * result is an f_2 over an HttpURLConnection, the pair is put in NetworkBridge.a and the
 * connection is passed to sdkStream.a. The response-code wrapper feeds the body of 2xx responses
 * to the same call but returns only the code.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.f_2;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class QuickbloxNetworkBridge {


    public static InputStream urlConnectionGetInputStream(URLConnection target) throws IOException {
        Logger.d("QuickbloxNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/QuickbloxNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        String url = target.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetInputStream : " + url);
        // Headers are read before the body is opened and are handed on together with it below.
        Map<String, List<String>> headers = target.getHeaderFields();
        InputStream wrapped = null;

        try {
            // Errors opening the body are logged, then thrown on to the caller.
            wrapped = target.getInputStream();
        } catch (Throwable ex) {
            Logger.d("SafeDKNetwork", "Exception in urlConnectionGetInputStream : " + ex.getMessage());
            throw ex;
        }

        // The caller gets this returned stream, which need not be the one from getInputStream.
        InputStream result = CreativeInfoManager.a("com.quickblox", url, wrapped, headers);
        // Only HTTP connections whose result is an f_2 are recorded; any other result is returned
        // without being stored.
        if (target instanceof HttpURLConnection && result instanceof f_2) {
            Logger.d("SafeDKNetwork", "following HttpURLConnection:" + target + " and stream: " + result);
            f_2 sdkStream = (f_2) result;
            HttpURLConnection httpUrlConnection = (HttpURLConnection) target;
            NetworkBridge.a.put(httpUrlConnection, sdkStream);
            sdkStream.a(httpUrlConnection);
        }
        return result;
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection target) throws IOException {
        Logger.d("QuickbloxNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/QuickbloxNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");

        // The real stream is opened before anything is logged, so if getOutputStream throws, the
        // exception reaches the caller with no URL logged.
        OutputStream wrapped = target.getOutputStream();
        String url = target.getURL().toString();
        Logger.d("SafeDKNetwork", "urlConnectionGetOutputStream url=" + url);
        return CreativeInfoManager.a("com.quickblox", url, wrapped);
    }

    public static int httpUrlConnectionGetResponseCode(HttpURLConnection target) throws IOException {
        Logger.d("QuickbloxNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/QuickbloxNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

        int responseCode = target.getResponseCode();
        // Only codes 200 to 299 lead to reading the body and headers. For example, 200 or 204
        // pass, while 301 or 404 return the code without touching the body.
        if (responseCode >= 200 && responseCode < 300) {
            String url = target.getURL().toString();
            Logger.d("SafeDKNetwork", "httpUrlConnectionGetResponseCode url=" + url);
            InputStream stream = target.getInputStream();
            Map<String, List<String>> headers = target.getHeaderFields();
            // The value this call returns is discarded; the caller gets only responseCode, not the
            // stream.
            CreativeInfoManager.a("com.quickblox", url, stream, headers);
        }
        return responseCode;
    }
}
