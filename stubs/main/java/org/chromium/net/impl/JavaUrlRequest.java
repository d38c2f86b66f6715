// Stand-in for the Cronet engine (PLAN.md, stand-in 4): the UrlRequest (and its Builder) that
// JavaCronetEngine.newUrlRequestBuilder makes. The work is done over java.net.HttpURLConnection on
// the executor the app passes, and every UrlRequest.Callback method runs on that executor:
// start() connects (sending the UploadDataProvider's body if one is set); a 3xx with a Location
// gives onRedirectReceived (followRedirect() goes on to the new URL), any other status gives
// onResponseStarted (4xx and 5xx too, with the error body); read(ByteBuffer) puts the next bytes of
// the body into the buffer and gives onReadCompleted, or onSucceeded at the end of the body; an
// IOException gives onFailed with a NetworkException, an exception thrown by the callback or the
// upload provider gives onFailed with a CallbackException; cancel() gives onCanceled.
package org.chromium.net.impl;

import org.chromium.net.CronetException;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UploadDataSink;
import org.chromium.net.UrlRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

// The Experimental* types are deprecated in cronet-api 113 but are what the engine API requires.
@SuppressWarnings("deprecation")
final class JavaUrlRequest extends ExperimentalUrlRequest {
    private static final int UPLOAD_BUFFER_BYTES = 64 * 1024;
    private static final int MAX_READ_BYTES = 64 * 1024;

    private static final int NOT_STARTED = 0;
    private static final int CONNECTING = 1;
    private static final int AWAITING_FOLLOW_REDIRECT = 2;
    private static final int AWAITING_READ = 3;
    private static final int READING = 4;
    private static final int SUCCEEDED = 5;
    private static final int FAILED = 6;
    private static final int CANCELED = 7;

    /** A callback call that may throw, as UrlRequest.Callback methods may. */
    private interface CallbackCall {
        void run() throws Exception;
    }

    private final Object lock = new Object();
    private final String initialUrl;
    private final UrlRequest.Callback callback;
    private final Executor executor;
    private final String userAgent;
    private final List<Map.Entry<String, String>> requestHeaders;
    private final boolean cacheDisabled;
    private final UploadDataProvider uploadProvider;
    private final Executor uploadExecutor;

    // Guarded by lock.
    private int state = NOT_STARTED;
    private String method;
    private boolean sendBody;
    private String currentUrl;
    private String pendingRedirectUrl;
    private int redirectStatus;
    private final List<String> urlChain = new ArrayList<>();
    private HttpURLConnection connection;
    private InputStream body;
    private JavaUrlResponseInfo responseInfo;
    private boolean cleanedUp;

    private JavaUrlRequest(Builder builder, String method) {
        this.initialUrl = builder.url;
        this.callback = builder.callback;
        this.executor = builder.executor;
        this.userAgent = builder.userAgent;
        this.requestHeaders = new ArrayList<>(builder.headers);
        this.cacheDisabled = builder.cacheDisabled;
        this.uploadProvider = builder.uploadProvider;
        this.uploadExecutor = builder.uploadExecutor;
        this.method = method;
        this.sendBody = builder.uploadProvider != null;
    }

    // ---- UrlRequest ----

    @Override
    public void start() {
        synchronized (lock) {
            if (state != NOT_STARTED) {
                throw new IllegalStateException("Request is already started.");
            }
            state = CONNECTING;
            currentUrl = initialUrl;
            urlChain.add(initialUrl);
        }
        post(this::connect);
    }

    @Override
    public void followRedirect() {
        boolean rewind;
        synchronized (lock) {
            if (state != AWAITING_FOLLOW_REDIRECT) {
                throw new IllegalStateException("No redirect to follow.");
            }
            state = CONNECTING;
            currentUrl = pendingRedirectUrl;
            pendingRedirectUrl = null;
            urlChain.add(currentUrl);
            // 303 turns any method but HEAD into GET; 301 and 302 turn POST into GET. The body is
            // then dropped; 307 and 308 keep method and body.
            boolean toGet = (redirectStatus == 303 && !"HEAD".equals(method))
                    || ((redirectStatus == 301 || redirectStatus == 302) && "POST".equals(method));
            if (toGet) {
                method = "GET";
                sendBody = false;
            }
            rewind = sendBody;
        }
        if (rewind) {
            runOnUploadExecutor(() -> uploadProvider.rewind(new RewindSink()));
        } else {
            post(this::connect);
        }
    }

    @Override
    public void read(ByteBuffer buffer) {
        if (buffer == null) {
            throw new NullPointerException("byteBuffer is required.");
        }
        if (!buffer.isDirect()) {
            throw new IllegalArgumentException("byteBuffer must be a direct ByteBuffer.");
        }
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("ByteBuffer is already full.");
        }
        synchronized (lock) {
            if (state != AWAITING_READ) {
                throw new IllegalStateException("Unexpected read attempt.");
            }
            state = READING;
        }
        post(() -> readBody(buffer));
    }

    @Override
    public void cancel() {
        JavaUrlResponseInfo info;
        synchronized (lock) {
            if (isDoneLocked()) {
                return;
            }
            state = CANCELED;
            info = responseInfo;
        }
        // Closing the connection here also ends I/O that is blocked on the executor.
        cleanUp();
        post(() -> {
            try {
                callback.onCanceled(this, info);
            } catch (RuntimeException ignored) {
                // Nothing more is reported after the request has ended.
            }
        });
    }

    @Override
    public boolean isDone() {
        synchronized (lock) {
            return isDoneLocked();
        }
    }

    /**
     * Status queries are refused with an exception in this stub, unlike Cronet, which reports the
     * request's current load status to the listener.
     */
    @Override
    public void getStatus(UrlRequest.StatusListener listener) {
        throw new UnsupportedOperationException("getStatus");
    }

    // ---- work on the executor ----

    private void connect() {
        String url;
        String requestMethod;
        boolean withBody;
        synchronized (lock) {
            if (state != CONNECTING) {
                return;
            }
            url = currentUrl;
            requestMethod = method;
            withBody = sendBody;
        }
        try {
            URLConnection opened = new URL(url).openConnection();
            if (!(opened instanceof HttpURLConnection)) {
                throw new IOException("Not an HTTP(S) URL: " + url);
            }
            HttpURLConnection conn = (HttpURLConnection) opened;
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(!cacheDisabled);
            conn.setRequestMethod(requestMethod);
            boolean hasUserAgent = false;
            for (Map.Entry<String, String> header : requestHeaders) {
                conn.addRequestProperty(header.getKey(), header.getValue());
                hasUserAgent |= "User-Agent".equalsIgnoreCase(header.getKey());
            }
            if (!hasUserAgent && userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            synchronized (lock) {
                if (state != CONNECTING) {
                    conn.disconnect();
                    return;
                }
                connection = conn;
            }
            if (withBody) {
                long length;
                try {
                    length = uploadProvider.getLength();
                } catch (Exception e) {
                    failWithCallbackException("Exception received from UploadDataProvider", e);
                    return;
                }
                conn.setDoOutput(true);
                if (length >= 0) {
                    conn.setFixedLengthStreamingMode(length);
                } else {
                    conn.setChunkedStreamingMode(0);
                }
                OutputStream out = conn.getOutputStream();
                if (length == 0) {
                    out.close();
                    receiveResponse(conn, url);
                } else {
                    new UploadSink(out, length).readNextChunk();
                }
                return;
            }
            receiveResponse(conn, url);
        } catch (IOException e) {
            failWithNetworkException(url, e);
        } catch (RuntimeException e) {
            failWithNetworkException(url, new IOException(e));
        }
    }

    private void receiveResponse(HttpURLConnection conn, String url) throws IOException {
        int status = conn.getResponseCode();
        if (status < 0) {
            throw new IOException("No valid HTTP response from " + url);
        }
        String statusText = conn.getResponseMessage();
        List<Map.Entry<String, String>> headers = new ArrayList<>();
        String protocol = "";
        for (int i = 0; ; i++) {
            String value = conn.getHeaderField(i);
            if (value == null) {
                break;
            }
            String key = conn.getHeaderFieldKey(i);
            if (key == null) {
                // The entry without a key is the status line, "HTTP/1.1 200 OK".
                if (value.startsWith("HTTP/")) {
                    int space = value.indexOf(' ');
                    protocol = (space > 0 ? value.substring(0, space) : value).toLowerCase(Locale.ROOT);
                }
                continue;
            }
            headers.add(new AbstractMap.SimpleImmutableEntry<>(key, value));
        }

        String location = conn.getHeaderField("Location");
        if (status >= 300 && status < 400 && location != null) {
            String newUrl = new URL(new URL(url), location).toString();
            conn.disconnect();
            JavaUrlResponseInfo info;
            synchronized (lock) {
                if (state != CONNECTING) {
                    return;
                }
                info = new JavaUrlResponseInfo(urlChain, status, statusText, headers, protocol);
                responseInfo = info;
                connection = null;
                pendingRedirectUrl = newUrl;
                redirectStatus = status;
                state = AWAITING_FOLLOW_REDIRECT;
            }
            invokeCallback(() -> callback.onRedirectReceived(this, info, newUrl));
            return;
        }

        // Error statuses keep their body in the error stream, which is null when there is none.
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        JavaUrlResponseInfo info;
        synchronized (lock) {
            if (state != CONNECTING) {
                closeQuietly(in);
                return;
            }
            info = new JavaUrlResponseInfo(urlChain, status, statusText, headers, protocol);
            responseInfo = info;
            body = in;
            state = AWAITING_READ;
        }
        invokeCallback(() -> callback.onResponseStarted(this, info));
    }

    private void readBody(ByteBuffer buffer) {
        InputStream in;
        JavaUrlResponseInfo info;
        String url;
        synchronized (lock) {
            if (state != READING) {
                return;
            }
            in = body;
            info = responseInfo;
            url = currentUrl;
        }
        try {
            int count = -1;
            if (in != null) {
                // Blocks for the first bytes, then takes whatever else has already arrived.
                byte[] bytes = new byte[Math.min(buffer.remaining(), MAX_READ_BYTES)];
                count = in.read(bytes, 0, bytes.length);
                while (count > 0 && count < bytes.length && in.available() > 0) {
                    int more = in.read(bytes, count, Math.min(in.available(), bytes.length - count));
                    if (more <= 0) {
                        break;
                    }
                    count += more;
                }
                if (count > 0) {
                    buffer.put(bytes, 0, count);
                }
            }
            if (count < 0) {
                synchronized (lock) {
                    if (state != READING) {
                        return;
                    }
                    state = SUCCEEDED;
                }
                cleanUp();
                try {
                    callback.onSucceeded(this, info);
                } catch (RuntimeException ignored) {
                    // Nothing more is reported after the request has ended.
                }
                return;
            }
            info.addReceivedBytes(count);
            synchronized (lock) {
                if (state != READING) {
                    return;
                }
                state = AWAITING_READ;
            }
            invokeCallback(() -> callback.onReadCompleted(this, info, buffer));
        } catch (IOException e) {
            failWithNetworkException(url, e);
        }
    }

    // ---- upload ----

    /** Passes the provider's chunks to the connection's output stream, one read at a time. */
    private final class UploadSink extends UploadDataSink {
        private final OutputStream out;
        private final long length;
        private final ByteBuffer buffer = ByteBuffer.allocateDirect(UPLOAD_BUFFER_BYTES);
        private long written;

        UploadSink(OutputStream out, long length) {
            this.out = out;
            this.length = length;
        }

        void readNextChunk() {
            buffer.clear();
            runOnUploadExecutor(() -> uploadProvider.read(this, buffer));
        }

        @Override
        public void onReadSucceeded(boolean finalChunk) {
            if (isDone()) {
                return;
            }
            buffer.flip();
            int count = buffer.remaining();
            written += count;
            if (length >= 0 && written > length) {
                failWithCallbackException("Exception received from UploadDataProvider",
                        new IllegalArgumentException(
                                "Read upload data length " + written + " exceeds expected length " + length));
                return;
            }
            if (length >= 0 && finalChunk && written < length) {
                failWithCallbackException("Exception received from UploadDataProvider",
                        new IllegalArgumentException(
                                "Final chunk after " + written + " of " + length + " bytes"));
                return;
            }
            byte[] bytes = new byte[count];
            buffer.get(bytes);
            String url;
            HttpURLConnection conn;
            synchronized (lock) {
                url = currentUrl;
                conn = connection;
            }
            try {
                out.write(bytes);
                boolean complete = length >= 0 ? written == length : finalChunk;
                if (!complete) {
                    readNextChunk();
                    return;
                }
                out.close();
                post(() -> {
                    synchronized (lock) {
                        if (state != CONNECTING) {
                            return;
                        }
                    }
                    try {
                        receiveResponse(conn, url);
                    } catch (IOException e) {
                        failWithNetworkException(url, e);
                    }
                });
            } catch (IOException e) {
                failWithNetworkException(url, e);
            }
        }

        @Override
        public void onReadError(Exception exception) {
            failWithCallbackException("Exception received from UploadDataProvider", exception);
        }

        @Override
        public void onRewindSucceeded() {
            throw new IllegalStateException("No rewind was requested.");
        }

        @Override
        public void onRewindError(Exception exception) {
            throw new IllegalStateException("No rewind was requested.");
        }
    }

    /** Receives the provider's answer to a rewind before a redirect that keeps the body. */
    private final class RewindSink extends UploadDataSink {
        @Override
        public void onReadSucceeded(boolean finalChunk) {
            throw new IllegalStateException("No read was requested.");
        }

        @Override
        public void onReadError(Exception exception) {
            throw new IllegalStateException("No read was requested.");
        }

        @Override
        public void onRewindSucceeded() {
            post(JavaUrlRequest.this::connect);
        }

        @Override
        public void onRewindError(Exception exception) {
            failWithCallbackException("Exception received from UploadDataProvider", exception);
        }
    }

    // ---- helpers ----

    private boolean isDoneLocked() {
        return state == SUCCEEDED || state == FAILED || state == CANCELED;
    }

    private void post(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            // Callbacks cannot be delivered any more; the request just ends.
            synchronized (lock) {
                if (!isDoneLocked()) {
                    state = FAILED;
                }
            }
            cleanUp();
        }
    }

    private void runOnUploadExecutor(CallbackCall task) {
        try {
            uploadExecutor.execute(() -> {
                try {
                    task.run();
                } catch (Exception e) {
                    failWithCallbackException("Exception received from UploadDataProvider", e);
                }
            });
        } catch (RejectedExecutionException e) {
            failWithCallbackException("Exception posting task to the upload executor", e);
        }
    }

    /** Runs a callback method on the current (executor) thread; if it throws, the request fails. */
    private void invokeCallback(CallbackCall call) {
        try {
            call.run();
        } catch (Exception e) {
            failWithCallbackException("Exception received from UrlRequest.Callback", e);
        }
    }

    private void failWithNetworkException(String url, IOException e) {
        fail(new NetworkExceptionImpl("Exception in request to " + url + ": " + e, e));
    }

    private void failWithCallbackException(String message, Throwable e) {
        fail(new CallbackExceptionImpl(message, e));
    }

    private void fail(CronetException error) {
        JavaUrlResponseInfo info;
        synchronized (lock) {
            if (isDoneLocked()) {
                return;
            }
            state = FAILED;
            info = responseInfo;
        }
        cleanUp();
        post(() -> {
            try {
                callback.onFailed(this, info, error);
            } catch (RuntimeException ignored) {
                // Nothing more is reported after the request has ended.
            }
        });
    }

    private void cleanUp() {
        HttpURLConnection conn;
        InputStream in;
        synchronized (lock) {
            if (cleanedUp) {
                return;
            }
            cleanedUp = true;
            conn = connection;
            in = body;
            connection = null;
            body = null;
        }
        closeQuietly(in);
        if (conn != null) {
            conn.disconnect();
        }
        if (uploadProvider != null) {
            try {
                uploadExecutor.execute(() -> {
                    try {
                        uploadProvider.close();
                    } catch (IOException ignored) {
                        // The request has ended; a failed close changes nothing.
                    }
                });
            } catch (RejectedExecutionException ignored) {
                // The provider is left as it is.
            }
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException ignored) {
            // Nothing is left to read from it.
        }
    }

    // ---- builder ----

    static final class Builder extends ExperimentalUrlRequest.Builder {
        private final String url;
        private final UrlRequest.Callback callback;
        private final Executor executor;
        private final String userAgent;
        private final List<Map.Entry<String, String>> headers = new ArrayList<>();
        private String method;
        private boolean cacheDisabled;
        private UploadDataProvider uploadProvider;
        private Executor uploadExecutor;

        Builder(String url, UrlRequest.Callback callback, Executor executor, String userAgent) {
            if (url == null) {
                throw new NullPointerException("URL is required.");
            }
            if (callback == null) {
                throw new NullPointerException("Callback is required.");
            }
            if (executor == null) {
                throw new NullPointerException("Executor is required.");
            }
            this.url = url;
            this.callback = callback;
            this.executor = executor;
            this.userAgent = userAgent;
        }

        @Override
        public Builder setHttpMethod(String method) {
            if (method == null) {
                throw new NullPointerException("Method is required.");
            }
            this.method = method;
            return this;
        }

        @Override
        public Builder addHeader(String header, String value) {
            if (header == null) {
                throw new NullPointerException("Invalid header name.");
            }
            if (value == null) {
                throw new NullPointerException("Invalid header value.");
            }
            headers.add(new AbstractMap.SimpleImmutableEntry<>(header, value));
            return this;
        }

        @Override
        public Builder disableCache() {
            cacheDisabled = true;
            return this;
        }

        /**
         * The priority is ignored in this stub, whereas Cronet's native engine hands it to its
         * network stack to schedule requests.
         */
        @Override
        public Builder setPriority(int priority) {
            return this;
        }

        @Override
        public Builder setUploadDataProvider(UploadDataProvider provider, Executor executor) {
            if (provider == null) {
                throw new NullPointerException("Invalid UploadDataProvider.");
            }
            if (executor == null) {
                throw new NullPointerException("Invalid UploadDataProvider Executor.");
            }
            this.uploadProvider = provider;
            this.uploadExecutor = executor;
            return this;
        }

        /**
         * This is accepted with no effect. The stub never checks how callbacks are run, whereas
         * Cronet's native engine fails a request with an InlineExecutionProhibitedException when,
         * without this call, a callback would run inline on its network thread.
         */
        @Override
        public Builder allowDirectExecutor() {
            return this;
        }

        @Override
        public JavaUrlRequest build() {
            if (uploadProvider != null) {
                boolean hasContentType = false;
                for (Map.Entry<String, String> header : headers) {
                    hasContentType |= "Content-Type".equalsIgnoreCase(header.getKey());
                }
                if (!hasContentType) {
                    throw new IllegalArgumentException(
                            "Requests with upload data must have a Content-Type.");
                }
            }
            String requestMethod = method != null ? method : (uploadProvider != null ? "POST" : "GET");
            return new JavaUrlRequest(this, requestMethod);
        }
    }
}
