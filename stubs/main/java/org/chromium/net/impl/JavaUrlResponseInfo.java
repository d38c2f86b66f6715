// Stand-in for the Cronet engine (PLAN.md, stand-in 4): the UrlResponseInfo that JavaUrlRequest
// reports, read from an HttpURLConnection's status line and header fields.
package org.chromium.net.impl;

import org.chromium.net.UrlResponseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class JavaUrlResponseInfo extends UrlResponseInfo {
    private final List<String> urlChain;
    private final int statusCode;
    private final String statusText;
    private final List<Map.Entry<String, String>> headers;
    private final Map<String, List<String>> headerMap;
    private final String protocol;
    private volatile long receivedByteCount;

    JavaUrlResponseInfo(List<String> urlChain, int statusCode, String statusText,
            List<Map.Entry<String, String>> headers, String protocol) {
        this.urlChain = Collections.unmodifiableList(new ArrayList<>(urlChain));
        this.statusCode = statusCode;
        this.statusText = statusText == null ? "" : statusText;
        this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
        this.protocol = protocol == null ? "" : protocol;

        Map<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, String> header : headers) {
            map.computeIfAbsent(header.getKey(), k -> new ArrayList<>()).add(header.getValue());
        }
        for (Map.Entry<String, List<String>> entry : map.entrySet()) {
            entry.setValue(Collections.unmodifiableList(entry.getValue()));
        }
        this.headerMap = Collections.unmodifiableMap(map);
    }

    /**
     * This counts only body bytes, after any decompression HttpURLConnection did, and starts again
     * with each redirect. Cronet's count is taken before decompression and includes headers and
     * all redirects.
     */
    void addReceivedBytes(long count) {
        receivedByteCount += count;
    }

    @Override
    public String getUrl() {
        return urlChain.get(urlChain.size() - 1);
    }

    @Override
    public List<String> getUrlChain() {
        return urlChain;
    }

    @Override
    public int getHttpStatusCode() {
        return statusCode;
    }

    @Override
    public String getHttpStatusText() {
        return statusText;
    }

    @Override
    public List<Map.Entry<String, String>> getAllHeadersAsList() {
        return headers;
    }

    @Override
    public Map<String, List<String>> getAllHeaders() {
        return headerMap;
    }

    /**
     * This is always false in this stub, even if HttpURLConnection answered from its cache.
     */
    @Override
    public boolean wasCached() {
        return false;
    }

    @Override
    public String getNegotiatedProtocol() {
        return protocol;
    }

    @Override
    public String getProxyServer() {
        return null;
    }

    @Override
    public long getReceivedByteCount() {
        return receivedByteCount;
    }

    @Override
    public String toString() {
        return "UrlResponseInfo[" + getUrl() + "]: " + statusCode + " " + statusText;
    }
}
