// Stand-in for the Cronet engine (PLAN.md, stand-in 4): no Java Cronet engine is served here, only
// org.chromium.net:cronet-api. CronetProvider.getAllProviders(context) looks this class up by the
// name org.chromium.net.impl.JavaCronetProvider, so CronetEngine.Builder(context) finds it without
// the app naming it. The engine it builds does the requests over java.net.HttpURLConnection.
package org.chromium.net.impl;

import android.content.Context;

import org.chromium.net.CronetEngine;
import org.chromium.net.CronetProvider;

public class JavaCronetProvider extends CronetProvider {
    /** Version reported to CronetEngine.Builder; it compares providers by dotted numbers. */
    static final String VERSION = "113.5672.61";

    /** Called reflectively by CronetProvider.getAllProviders with the app's context. */
    public JavaCronetProvider(Context context) {
        super(context);
    }

    @Override
    public CronetEngine.Builder createBuilder() {
        return new CronetEngine.Builder(new JavaCronetEngineBuilder());
    }

    @Override
    public String getName() {
        return PROVIDER_NAME_FALLBACK;
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
