// Stand-in for the Cronet engine (PLAN.md, stand-in 4): the CronetEngine that
// JavaCronetEngineBuilder builds. It makes URL requests (JavaUrlRequest, over HttpURLConnection);
// members the app does not call (net logs, metrics, bidirectional streams, URLConnection access)
// throw UnsupportedOperationException.
package org.chromium.net.impl;

import org.chromium.net.BidirectionalStream;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.UrlRequest;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.util.concurrent.Executor;

// The Experimental* types are deprecated in cronet-api 113 but are what the engine API requires.
@SuppressWarnings("deprecation")
final class JavaCronetEngine extends ExperimentalCronetEngine {
    private final String userAgent;
    private volatile boolean shutDown;

    JavaCronetEngine(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public ExperimentalUrlRequest.Builder newUrlRequestBuilder(
            String url, UrlRequest.Callback callback, Executor executor) {
        if (shutDown) {
            throw new IllegalStateException("Engine is shut down");
        }
        return new JavaUrlRequest.Builder(url, callback, executor, userAgent);
    }

    @Override
    public String getVersionString() {
        return "Cronet/" + JavaCronetProvider.VERSION + " (HttpURLConnection stand-in)";
    }

    @Override
    public void shutdown() {
        // Cronet throws here while requests are still active; this stub only stops new builders.
        shutDown = true;
    }

    /**
     * Cronet starts a NetLog file here; this stub throws, as the members below do.
     */
    @Override
    public void startNetLogToFile(String fileName, boolean logAll) {
        throw new UnsupportedOperationException("startNetLogToFile");
    }

    @Override
    public void stopNetLog() {
        throw new UnsupportedOperationException("stopNetLog");
    }

    @Override
    public byte[] getGlobalMetricsDeltas() {
        throw new UnsupportedOperationException("getGlobalMetricsDeltas");
    }

    @Override
    public URLConnection openConnection(URL url) {
        throw new UnsupportedOperationException("openConnection");
    }

    @Override
    public URLStreamHandlerFactory createURLStreamHandlerFactory() {
        throw new UnsupportedOperationException("createURLStreamHandlerFactory");
    }

    @Override
    public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(
            String url, BidirectionalStream.Callback callback, Executor executor) {
        throw new UnsupportedOperationException("newBidirectionalStreamBuilder");
    }
}
