// Stand-in for the Cronet engine (PLAN.md, stand-in 4): the ICronetEngineBuilder behind the
// CronetEngine.Builder that JavaCronetProvider hands out. The user agent is kept and sent with each
// request; settings that an HTTP/1.1 HttpURLConnection cannot honour (QUIC, HTTP/2, cache, storage,
// experimental options, library loader) are accepted and have no effect. Public key pinning is
// refused rather than silently ignored.
package org.chromium.net.impl;

import org.chromium.net.CronetEngine;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ICronetEngineBuilder;

import java.util.Date;
import java.util.Set;

// The Experimental* types are deprecated in cronet-api 113 but are what the engine API requires.
@SuppressWarnings("deprecation")
final class JavaCronetEngineBuilder extends ICronetEngineBuilder {
    private String userAgent;

    String getUserAgent() {
        return userAgent != null ? userAgent : getDefaultUserAgent();
    }

    @Override
    public String getDefaultUserAgent() {
        return "Cronet/" + JavaCronetProvider.VERSION + " (HttpURLConnection stand-in)";
    }

    @Override
    public ICronetEngineBuilder setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    @Override
    public ICronetEngineBuilder setStoragePath(String value) {
        return this;
    }

    @Override
    public ICronetEngineBuilder setLibraryLoader(CronetEngine.Builder.LibraryLoader loader) {
        return this;
    }

    @Override
    public ICronetEngineBuilder enableQuic(boolean value) {
        return this;
    }

    @Override
    public ICronetEngineBuilder enableHttp2(boolean value) {
        return this;
    }

    @Override
    public ICronetEngineBuilder enableSdch(boolean value) {
        return this;
    }

    @Override
    public ICronetEngineBuilder enableHttpCache(int cacheMode, long maxSize) {
        return this;
    }

    @Override
    public ICronetEngineBuilder addQuicHint(String host, int port, int alternatePort) {
        return this;
    }

    @Override
    public ICronetEngineBuilder addPublicKeyPins(
            String hostName, Set<byte[]> pinsSha256, boolean includeSubdomains, Date expirationDate) {
        // Cronet records the pins and throws only on bad arguments; this stub throws for every
        // call.
        throw new UnsupportedOperationException("Public key pinning is not supported by this engine");
    }

    @Override
    public ICronetEngineBuilder enablePublicKeyPinningBypassForLocalTrustAnchors(boolean value) {
        return this;
    }

    @Override
    public ICronetEngineBuilder setExperimentalOptions(String options) {
        return this;
    }

    @Override
    public ExperimentalCronetEngine build() {
        return new JavaCronetEngine(getUserAgent());
    }
}
