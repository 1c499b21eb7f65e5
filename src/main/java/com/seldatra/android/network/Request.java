/*
 * Describes one HTTP request as a mutable builder whose setters return this for chaining. It
 * collects the URL, tag, headers, parameters, body with media type, files, cache policy, priority,
 * timeouts and transport flags, and the getters hand the executor the same maps the builder
 * filled. The parameter and header maps are sorted by key, while files keep insertion order.
 * Priority feeds back into the timeout getters: an IMMEDIATE request with no explicit timeout gets
 * fixed shorter defaults. toString joins the URL with the sorted parameters, so requests that
 * differ only in headers, body or files give the same string.
 */
package com.seldatra.android.network;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Request {
    /**
     * 缓存策略
     */
    public static final int CACHE_DEFAULT = 0;
    /**
     * Allowed cache values are listed in the CachePolicy annotation; CACHE_DEFAULT is set by init.
     */
    public static final int CACHE_READ_CACHE = 1;
    public static final int CACHE_READ_CACHE_WHEN_NO_NETWORK = 2;
    public static final int CACHE_FORCE_NETWORK = 11;

    /**
     * 请求优先级
     */
    public static final int PRIORITY_LOW = -1; // 低
    /**
     * PRIORITY_IMMEDIATE is the only level that changes behaviour in this class, through the
     * timeout getters.
     */
    public static final int PRIORITY_NORMAL = 0; // 正常
    public static final int PRIORITY_HIGH = 1; // 高
    public static final int PRIORITY_IMMEDIATE = 2; // 紧急

    /**
     * Set by the constructor; the constructors without the flag pass false.
     */
    private boolean isSync;
    private boolean isMultipart = false;
    private boolean isSpliceUrl = false;
    private boolean isStream = false;
    private String originalUrl;
    private String tag;
    /**
     * Sorted by name with one value per name, so a second header with the same key replaces the
     * first.
     */
    private TreeMap<String, String> headers;
    private String postBody;  // 请求报文，Request Payload
    private String mediaType;
    private int cachePolicy; // 缓存策略
    private int cacheTimeout; // cache超时时间
    private int retryTimes; // 重连次数
    private int priority = PRIORITY_NORMAL; // 请求优先级
    /**
     * -1 means unset; timeout stores negatives as -1, and the getters may substitute defaults.
     */
    private long mConnectTimeout = -1;
    private long mReadTimeout = -1;
    private long mWriteTimeout = -1;
    /**
     * A key can hold several values, kept in the order they were added; keys are sorted so
     * toString is stable.
     */
    private TreeMap<String, List<Object>> params;
    /**
     * Keeps keys in insertion order, unlike the sorted headers and params.
     */
    private LinkedHashMap<String, List<File>> files;
    private IRequestInterceptor requestInterceptor;

    public Request(String baseUrl) {
        this(baseUrl, null);
    }

    public Request(String baseUrl, String splice) {
        this(baseUrl, splice, false);
    }

    public Request(String baseUrl, boolean isSync) {
        this(baseUrl, null, isSync);
    }

    public Request(String baseUrl, String splice, boolean isSync) {
        // Only null is rejected; an empty base URL is accepted.
        if (baseUrl == null) throw new IllegalArgumentException("url should not be null");
        init();
        this.isSync = isSync;
        this.originalUrl = baseUrl;
        // new Request("B", "c") gives "B/c"; null or empty splice leaves "B", and slashes are not
        // trimmed, so "B/" with "c" gives "B//c".
        if (!TextUtils.isEmpty(splice)) this.originalUrl += "/" + splice;
    }

    private void init() {
        headers = new TreeMap<>();
        params = new TreeMap<>();
        files = new LinkedHashMap<>();
        cachePolicy = CACHE_DEFAULT;
        cacheTimeout = 0;
        priority = PRIORITY_NORMAL;
        retryTimes = 0;
    }

    public Request tag(String tag) {
        this.tag = tag;
        return this;
    }

    public Request header(String key, String value) {
        // TreeMap uses natural ordering here, so a null key throws NullPointerException.
        this.headers.put(key, value);
        return this;
    }

    public Request headers(Map<String, String> _headers) {
        this.headers.putAll(_headers);
        return this;
    }

    public Request postBody(String body) {
        return postBody(body, "application/json;charset=utf-8");
    }

    public Request postBody(String body, String mediaType) {
        this.postBody = body;
        // A null or empty media type falls back to JSON with UTF-8.
        if (mediaType == null || mediaType.isEmpty()) mediaType = "application/json;charset=utf-8";
        this.mediaType = mediaType;
        return this;
    }

    public Request addFile(String key, File file) {
        List<File> fs = new ArrayList<>();
        fs.add(file);
        return addFiles(key, fs);
    }

    public Request addBinary(File file) {
        return addBinary(null, file);
    }

    public Request addBinary(String mediaType, File file) {
        // Marks the request as a stream; the media type is replaced only when non-null, so
        // otherwise an earlier value, such as one set by postBody, is kept.
        this.isStream = true;
        if (mediaType != null) this.mediaType = mediaType;
        List<File> fs = new ArrayList<>();
        fs.add(file);
        // Every binary file goes under this one fixed key, so repeated calls build up one list.
        return addFiles("_~_b_file_~_", fs);
    }

    public Request addFiles(String key, List<File> files) {
        // An existing list for the key is appended to in place, not replaced.
        List<File> fs = files().get(key);
        if (fs == null) fs = new ArrayList<>();
        fs.addAll(files);
        this.files.put(key, fs);
        return this;
    }

    /**
     * The int is boxed and always added; only a null key is skipped.
     */
    public Request param(String key, int value) {
        if (key != null) {
            List<Object> ps = params.get(key);
            if (ps == null) ps = new ArrayList<>();
            ps.add(value);
            this.params.put(key, ps);
        }
        return this;
    }

    public Request param(String key, long value) {
        return this.paramObj(key, value);
    }

    public Request param(String key, boolean value) {
        return this.paramObj(key, value);
    }

    public Request param(String key, String value) {
        return this.paramObj(key, value);
    }

    private Request paramObj(String key, Object value) {
        // A null key or value is dropped silently; param("a","x").param("a","y") leaves a=[x, y].
        if (key != null && value != null) {
            List<Object> ps = params.get(key);
            if (ps == null) ps = new ArrayList<>();
            ps.add(value);
            this.params.put(key, ps);
        }
        return this;
    }

    public Request param(String key, List<String> value) {
        // A null or empty list is ignored, but a non-empty list needs a non-null key, or the
        // TreeMap lookup throws.
        if (value != null && !value.isEmpty()) {
            List<Object> ps = params.get(key);
            if (ps == null) ps = new ArrayList<>();
            ps.addAll(value);
            this.params.put(key, ps);
        }
        return this;
    }

    public Request params(Map<String, String> _params) {
        if (_params != null) {
            // Each entry goes through the String overload, so entries with null values are
            // skipped.
            for (String key : _params.keySet()) {
                String value = _params.get(key);
                this.param(key, value);
            }
        }
        return this;
    }

    /**
     * Values are checked only by the lint IntDef, not at run time.
     */
    public Request cache(@CachePolicy int cachePolicy, int cacheTimeout) {
        this.cachePolicy = cachePolicy;
        this.cacheTimeout = cacheTimeout;
        return this;
    }

    public Request priority(@Priority int priority) {
        this.priority = priority;
        return this;
    }

    public Request timeout(long connectTimeout, long writeTimeout, long readTimeout) {
        // Each negative is stored as -1 (unset), while zero is kept as given.
        this.mConnectTimeout = connectTimeout < 0 ? -1 : connectTimeout;
        this.mWriteTimeout = writeTimeout < 0 ? -1 : writeTimeout;
        this.mReadTimeout = readTimeout < 0 ? -1 : readTimeout;
        return this;
    }

    public Request setMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return this;
    }

    public Request setSpliceUrl(boolean isSpliceUrl) {
        this.isSpliceUrl = isSpliceUrl;
        return this;
    }

    public Request setMediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public Request setStream(boolean isStream) {
        this.isStream = isStream;
        return this;
    }

    public Request requestInterceptor(IRequestInterceptor checker) {
        this.requestInterceptor = checker;
        return this;
    }

    public String originalUrl() {
        return this.originalUrl;
    }

    public String tag() {
        return this.tag;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    /**
     * Returns the live map, so changes through it alter this request.
     */
    public TreeMap<String, String> headers() {
        return this.headers;
    }

    public Map<String, List<Object>> params() {
        return this.params;
    }

    public LinkedHashMap<String, List<File>> files() {
        return this.files;
    }

    public String postBody() {
        return this.postBody;
    }

    public String mediaType() {
        return this.mediaType;
    }

    public int cachePolicy() {
        return this.cachePolicy;
    }

    public int cacheTimeout() {
        return this.cacheTimeout;
    }

    public int retryTimes() {
        return this.retryTimes;
    }

    public long connectTimeout() {
        // timeout(100, -5, 0) with PRIORITY_IMMEDIATE gives connect 100, write 5000 from the
        // fallback, and read 0; any other priority would give write -1.
        if (priority == PRIORITY_IMMEDIATE && mConnectTimeout < 0) return 2 * 1000;
        return mConnectTimeout;
    }

    public long readTimeout() {
        if (priority == PRIORITY_IMMEDIATE && mReadTimeout < 0) return 5 * 1000;
        return mReadTimeout;
    }

    public long writeTimeout() {
        if (priority == PRIORITY_IMMEDIATE && mWriteTimeout < 0) return 5 * 1000;
        return mWriteTimeout;
    }

    public boolean isMultipart() {
        return this.isMultipart;
    }

    public boolean isSpliceUrl() {
        return this.isSpliceUrl;
    }

    public boolean isStream() {
        return isStream;
    }

    public IRequestInterceptor requestInterceptor() {
        return this.requestInterceptor;
    }

    @Override
    public String toString() {
        StringBuilder cacheKey = new StringBuilder();
        // Example: URL B with a=[x, y] and b=[1] renders as "B&a=[x, y]&b=[1]", using each list's
        // toString.
        cacheKey.append(originalUrl);
        if (params != null) {
            for (String key : params.keySet()) {
                cacheKey.append("&").append(key).append("=").append(params.get(key));
            }
        }
        return cacheKey.toString();
    }

    /**
     * Source-only annotations; they let lint flag constants outside these sets and have no effect
     * at run time.
     */
    @IntDef({PRIORITY_LOW, PRIORITY_NORMAL, PRIORITY_HIGH, PRIORITY_IMMEDIATE})
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {
    }

    @IntDef({CACHE_DEFAULT, CACHE_READ_CACHE, CACHE_READ_CACHE_WHEN_NO_NETWORK,
            CACHE_FORCE_NETWORK})
    @Target(ElementType.PARAMETER)
    @Retention(RetentionPolicy.SOURCE)
    public @interface CachePolicy {
    }
}
