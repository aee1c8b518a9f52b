/*
 * Turns JSON responses from the ringtone server into lists of ringtones, search suggestions,
 * notifications and trending keywords. Each list method builds a URL from the RURL singleton,
 * fetches the body through getSource, which goes to HttpRequest's cache or straight to the server,
 * and parses the "data" array with org.json or Gson. An exception is logged and the method returns
 * whatever it had collected so far, possibly an empty list. Trending keywords are also kept in a
 * static list, and later calls return that list without fetching.
 */
package com.tech.best.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tech.best.ringtones2016.KEY;
import com.tech.best.ringtones2016.model.Notify;
import com.tech.best.ringtones2016.model.Ringtone;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownService {

    public static final String START_KEY = "<div class=\"section medium-margin-top\">";

    public static final String END_KEY1 = "<div class=\"section\">";

    public static final String END_KEY2 = "<!-- END .section -->";

    public static final String END_KEY3 = "<div class=\"pagination\">";

    private static final String TAG = DownService.class.getName();

    public static String urlCountry = "";

    public static String urlServerInfo = "";

    /**
     * Matches either a data-code="..." or a title="..." attribute, stopping at the first closing
     * quote.
     */
    public static final Pattern PARAM_PATTERN = Pattern
            .compile("(data-code=\".*?\")|(title=\".*?\")");

    /**
     * No DOTALL flag is set, so "." does not match line breaks and a whole song block must sit on
     * one line to match.
     */
    public final static Pattern SONG_PATTERN = Pattern
            .compile("<div class=\"item-song\".*?(<!-- END .tool-song -->)");

    /**
     * Filled by getKeywords after a successful parse; while it is non-empty, getKeywords returns
     * this same list object instead of fetching.
     */
    private static List<Ringtone> keywords = new ArrayList<>();

    /**
     * Fetches the response body for the given URL, using the cache.
     */
    public static String getSource(ToURL url) throws Exception {
        return getSource(url, true);
    }

    /**
     * Fetches the response body for the given URL; on failure retries once
     * directly against the server and returns an empty string if that fails too.
     */
    public static String getSource(ToURL url, boolean useCache)
            throws Exception {
        String value = "";

        try {
            KEY.LOG(new String[]{"url.url()", "url.url() " + url.url()});
            // The cached path reuses an earlier body for the same shortened URL, while the other
            // path always opens a new connection.
            value = useCache ? HttpRequest.sendGet(url.url()) : HttpRequest
                    .sendGetServer(url.url());
        } catch (Exception e) {
            KEY.LOG(e, new String[]{TAG, "Exception"});
            // The retry always bypasses the cache, whichever path failed; if it also fails, value
            // stays "" and callers treat that as no data.
            try {
                value = HttpRequest.sendGetServer(url.url());
            } catch (Exception ex) {
                KEY.LOG(ex, new String[]{TAG, "Exception"});
            }
        }

        return value;
    }

    /**
     * Search list songs
     */
    public static List<Ringtone> searchRingtone(String keyWord, int index) {
        String source = "";
        List<Ringtone> lstRingtones = new ArrayList<Ringtone>();
        try {
            // The keyword is trimmed, then UTF-8 URL-encoded, so " love song " is sent as
            // "love+song".
            keyWord = URLEncoder.encode(keyWord.trim(), "UTF-8");
            // index is a 1-based page that SearchURL turns into an offset of 20 per page, so index
            // 3 asks for items from offset 40.
            source = getSource(RURL.getInstance().search().with(keyWord).page(index));
            if (source == null || source.isEmpty()) return lstRingtones;
            JSONObject jsonObject = new JSONObject(source);
            JSONArray ringtones = jsonObject.getJSONArray("data");
            String name, id, download;
            for (int i = 0; i < ringtones.length(); i++) {
                JSONObject object = ringtones.getJSONObject(i);
                name = object.getString("name");
                id = object.getString("id");
                download = object.getString("url");
                // getString throws when name, id or url is missing, which ends the loop and
                // returns only the items added before it.
                lstRingtones.add(Ringtone.newRingtone(name, download).id(id).zing(false));
            }
        } catch (Exception e) {
            KEY.LOG(e, new String[]{TAG, "Exception"});
        }
        return lstRingtones;
    }

    public static List<Ringtone> getSuggestion(String keyWord, int size) {

        List<Ringtone> ringtones = new ArrayList<>();

        try {
            keyWord = URLEncoder.encode(keyWord.trim(), "UTF-8");

            String source = getSource(RURL.getInstance().suggestion().with(keyWord).size(size));

            if (source != null && source.length() > 0) {
                JSONObject jsonObject = new JSONObject(source);
                JSONArray array = jsonObject.getJSONArray("data");
                List<String> names = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String name = object.getString("name");
                    // Duplicates are matched by exact name, and the first occurrence is kept.
                    if (names.contains(name)) continue;
                    // The download field holds the item's position in the raw array, so positions
                    // can skip: names A, A, B give A with "0" and B with "2".
                    ringtones.add(Ringtone.newRingtone(name, String.valueOf(i)));
                    names.add(name);
                }
            }

        } catch (Exception e) {
            KEY.LOG(e, new String[]{"getSuggestion", "Exception"});
        }

        return ringtones;
    }

    public static List<Notify> getNotifies(String from, String to, List<String> ids) {

        List<Notify> notifies = new ArrayList<>();

        try {
            // Passing false skips the cache, so each call makes a fresh server request.
            String source = getSource(RURL.getInstance().notifies().from(from).to(to).end(), false);

            if (source != null && source.length() > 0) {
                JSONObject jsonObject = new JSONObject(source);
                JSONArray array = jsonObject.getJSONArray("data");
                Gson gson = new Gson();
                List<Notify> notifies_ = gson
                        .fromJson(array.toString(), new TypeToken<ArrayList<Notify>>() {
                        }.getType());
                for (Notify notify : notifies_) {
                    // Notifications whose id is already in ids are dropped; a null ids list
                    // throws, and the method then returns an empty list.
                    if (ids.contains(notify.getId()))
                        continue;
                    notifies.add(notify);
                }
            }
        } catch (Exception e) {
            KEY.LOG(e, new String[]{"getNotifies", "Exception"});
        }

        return notifies;
    }

    public static List<Ringtone> getKeywords() {

        // Once a load has succeeded, the stored list is returned as is, so callers share and can
        // modify it.
        if (keywords != null && keywords.size() > 0)
            return keywords;
        List<Ringtone> ringtones = new ArrayList<>();
        try {
            String source = getSource(RURL.getInstance().keywords());
            if (source != null && source.length() > 0) {

                JSONObject jsonObject = new JSONObject(source);
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object == null) continue;
                    // A "search_trends" entry with a null download is placed first, but only after
                    // the first non-null array element is seen.
                    if (ringtones.size() == 0) {
                        ringtones.add(Ringtone.newRingtone("search_trends", null));
                    }
                    String title = object.getString("keyword");
                    String[] titles = title.split(",");
                    // only the first keyword mentioning iPhone is kept
                    boolean hasIphone = false;
                    // hasIphone is reset for each array element, so each element can keep one
                    // iPhone entry; "iPhone 7,Love,iphone x" adds "iPhone 7" and "Love". Parts are
                    // not trimmed, so "a, b" yields " b".
                    for (int j = 0; j < titles.length; j++) {
                        title = titles[j];
                        if (title.toLowerCase().contains("iphone")) {
                            if (hasIphone) continue;
                            hasIphone = true;
                        }
                        ringtones.add(Ringtone.newRingtone(title, ""));
                    }
                }
                // The static list is replaced only when a non-empty body has been fully parsed; a
                // failure partway leaves it unchanged.
                keywords.clear();
                keywords.addAll(ringtones);
            }
        } catch (Exception e) {
            KEY.LOG(e, new String[]{"getKeywords", "Exception"});
        }
        return ringtones;
    }

}
