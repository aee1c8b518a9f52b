/*
 * Builds request URLs for the ringtone server from one process-wide instance that holds the
 * domain, storage base, language and device id. Callers take a builder from the instance (search,
 * suggestion, download, notifies, keywords), and the resulting ToURL object formats its URL only
 * when url() is called. Each url() reads the current singleton, not the instance that created the
 * builder, so a later newInstance changes URLs already built. Search and suggestion share the
 * static pattern, while notifications and keywords have their own patterns.
 */
package com.tech.best.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tech.best.ringtones2016.KEY;

import java.io.Serializable;

public class RURL implements Serializable {

    private static final long serialVersionUID = 1L;

    public static String DEFAULT_DOMAIN = "";

    public static String DEFAULT_STORAGE = "";

    /**
     * Format used by both search and suggestion URLs; while it is empty, String.format returns ""
     * and url() yields only the domain.
     */
    public static String pattern = "";

    public static String keywordPattern = "";

    public static String notifyPattern = "";

    private String domain;

    private String storage;

    private String lang = "en_US";

    private String androidId = "";

    private static RURL instance;

    private RURL(String domain, String storage, String lang, String androidId) {
        this.domain = domain;
        this.storage = storage;
        this.lang = lang;
        this.androidId = androidId;
    }

    public static RURL newInstance(String domain, String storage, String lang, String androidId) {
        // Replaces any existing instance without a check, and every URL built afterwards uses the
        // new values.
        instance = new RURL(domain, storage, lang, androidId);
        return instance;
    }

    public static RURL getInstance() {
        // Only when nothing has been set yet is a default instance created, with the static
        // defaults, language "en_OT" and device id "1".
        if (instance == null) {
            synchronized (RURL.class) {
                if (instance == null)
                    instance = newInstance(DEFAULT_DOMAIN, DEFAULT_STORAGE, "en_OT", "1");
            }
        }
        return instance;
    }

    public Search search() {
        return new Search();
    }

    public Suggestion suggestion() {
        return new Suggestion();
    }

    public Download download() {
        return new Download();
    }

    public NotifyLoader notifies() {
        return new NotifyLoader();
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Inner classes need an enclosing RURL, which is why they are created through the instance's
     * builder methods.
     */
    public class Search extends URLBuilder<SearchURL> {

        @Override
        public SearchURL with(String value) {
            return new SearchURL(value);
        }
    }

    public class SearchURL extends ToURL {

        private static final String TYPE_SEARCH = "ringtones";

        private int page = 1;

        private String keyWord = "";

        public SearchURL(String keyword) {
            keyWord = keyword;
        }

        public SearchURL page(int page) {
            this.page = page;
            return this;
        }

        @Override
        public String url() {
            int to = 20;
            // Turns a 1-based page into an offset: page 1 gives 0 and page 3 gives 40, with 20
            // items per page.
            int from = (page - 1) * to;
            RURL stance = RURL.getInstance();
            // The pattern receives, in order, the type, keyword, language, offset, count, device
            // id and token, so its placeholders must follow that order.
            return stance.domain + String.format(RURL.pattern, TYPE_SEARCH, keyWord, stance.lang, String.valueOf(from), String.valueOf(to), stance.androidId,
                KEY.getToken(null));
        }
    }

    public class Suggestion extends URLBuilder<SuggestionURL> {

        @Override
        public SuggestionURL with(String value) {
            return new SuggestionURL(value);
        }
    }

    public class SuggestionURL extends ToURL {

        private static final String TYPE_SUGGESTION = "suggestion";

        /**
         * Without a call to size(), one suggestion is requested.
         */
        private int size = 1;

        private String keyWord = "";

        public SuggestionURL(String keyword) {
            keyWord = keyword;
        }

        public SuggestionURL size(int size) {
            this.size = size;
            return this;
        }

        @Override
        public String url() {
            RURL stance = RURL.getInstance();
            // Suggestions always start at offset 0, and the requested size is passed as the count.
            return stance.domain + String.format(RURL.pattern, TYPE_SUGGESTION, keyWord, stance.lang, String.valueOf(0), String.valueOf(size), stance.androidId,
                KEY.getToken(null));
        }
    }

    public class Download extends URLBuilder<DownloadURL> {

        @Override
        public DownloadURL with(String value) {
            return new DownloadURL(value);
        }
    }

    public class NotifyLoader {

        /**
         * from and to write into one NotifyURL, and end() returns that same object, so later from
         * or to calls still change it.
         */
        NotifyURL notifyURL = null;

        public NotifyLoader() {
            notifyURL = new NotifyURL();
        }

        public NotifyLoader from(String from) {
            notifyURL.setFrom(from);
            return this;
        }

        public NotifyLoader to(String to) {
            notifyURL.setTo(to);
            return this;
        }

        public NotifyURL end() {
            return notifyURL;
        }
    }

    public class DownloadURL extends ToURL {

        private String path = "";

        public DownloadURL(String path) {
            this.path = path;
        }

        @Override
        public String url() {
            // An empty or null path gives no URL at all rather than the bare storage base.
            if (path == null || path.isEmpty())
                return null;
            RURL stance = RURL.getInstance();
            return stance.storage + path;
        }
    }

    public abstract class URLBuilder<K extends ToURL> {
        public abstract K with(String value);
    }

    public class NotifyURL extends ToURL {

        private String from;

        private String to;

        @Override
        public String url() {
            RURL stance = RURL.getInstance();
            // A from or to value that was never set is formatted as the text "null".
            return stance.domain + String.format(RURL.notifyPattern, stance.lang, from, to, stance.androidId, KEY.getToken(null));
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setTo(String to) {
            this.to = to;
        }
    }

    @Override
    public String toString() {
        String result = "";
        try {
            Gson gson = new Gson();
            // If Gson serialization throws, the fallback below builds a similar text by hand.
            result = gson.toJson(this, new TypeToken<RURL>() {
            }.getType());
        } catch (Exception e) {
            result = "{\n domain:" + domain + ",\n storage: " + storage + ",\n lang: " + lang + ",\n androidId: " + androidId + "\n}";
        }
        return result;
    }

    public ToURL keywords() {
        // This URL takes no builder input; the keyword pattern receives the language, device id
        // and token, in that order.
        return new ToURL() {

            @Override
            public String url() {
                RURL stance = RURL.getInstance();
                return stance.domain + String.format(RURL.keywordPattern, stance.lang, stance.androidId,
                    KEY.getToken(null));
            }
        };
    }

}
