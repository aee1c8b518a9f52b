/*
 * Sends GET requests with HttpURLConnection and keeps a small in-memory cache of response bodies.
 * sendGet goes through getCache, which looks up a shortened form of the URL and calls
 * sendGetServer on a miss. sendGetServer opens the stream with sendGetInputStream, reads it into a
 * string with KEY.getString and then disconnects the connection stored for the current thread.
 */
package com.tech.best.request;

import android.util.SparseArray;

import com.tech.best.ringtones2016.KEY;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpRequest {

    /** Each thread's latest connection, so one request never disconnects another's. */
    private static final ThreadLocal<HttpURLConnection> connection = new ThreadLocal<HttpURLConnection>();

    /**
     * The system http.agent value is appended after the trailing space.
     */
    private static final String USER_AGENT = "TPcom/1.0 ";

    /**
     * The cache is cleared only when a miss finds more than 10 entries, so it can hold 11 before
     * the next miss empties it.
     */
    private static final int CACHE_SIZE = 10;

    /**
     * Keys are the String hash codes of shortened URLs, not the URLs themselves.
     */
    private static final SparseArray<String> cacheData = new SparseArray<String>();

    public static String sendGet(String url) throws Exception {

        return getCache(url);
    }

    public static String sendGetServer(String url) throws Exception {
        try {
            InputStream in = sendGetInputStream(url);

            if (in == null) {
                return "";
            }
            return KEY.getString(in);
        } finally {

            // Runs even when reading fails, and closes the connection that sendGetInputStream
            // stored for this thread.
            if (connection.get() != null) {
                connection.get().disconnect();
            }
        }
    }

    public static InputStream sendGetInputStream(String url)
            throws Exception {
        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        connection.set(con);
        // optional default is GET
        con.setRequestMethod("GET");

        // add request header
        String userAgent = System.getProperty("http.agent");
        con.setRequestProperty("User-Agent", USER_AGENT + userAgent);

        String contentEncoding = "";
        try {
            // Reading this header sends the request; a failure is only printed, and the body is
            // then read without decompression.
            contentEncoding = con.getContentEncoding();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A gzip-encoded body is wrapped so callers always receive plain bytes.
        if (contentEncoding != null && contentEncoding.indexOf("gzip") >= 0) {
            return new GZIPInputStream(con.getInputStream());
        } else {
            return con.getInputStream();
        }
    }

    /**
     * Returns the cached response for the URL (keyed without the device id and domain),
     * fetching and caching it when missing.
     */
    private static String getCache(String url) throws Exception {
        String shortURL = url;
        // The check uses > 0, so a URL that begins with "mobileid=" keeps its full text; otherwise
        // everything from that marker onward, including any later parameters, is cut.
        if (url.indexOf("mobileid=") > 0) {
            shortURL = url.substring(0, url.indexOf("mobileid="));

        }
        // With the domain also removed, the same request path shares one entry across domains and
        // device ids.
        shortURL = shortURL.replace(RURL.getInstance().getDomain(), "");

        Integer key = shortURL.hashCode();
        if (cacheData.indexOfKey(key) >= 0) {
            return cacheData.get(key);
        } else {
            if (cacheData.size() > CACHE_SIZE) {
                cacheData.clear();
            }
        }
        // If the fetch throws, the exception propagates and nothing is stored; an empty body is
        // stored like any other result.
        String result = sendGetServer(url);
        cacheData.put(key, result);
        return result;
    }

    public static void cleanCache() {
        cacheData.clear();
    }

}
