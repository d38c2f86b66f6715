// Stand-in for the Cronet engine (PLAN.md, stand-in 4): the CronetException (a CallbackException)
// that JavaUrlRequest passes to onFailed when the app's UrlRequest.Callback or UploadDataProvider
// throws or reports an error.
package org.chromium.net.impl;

import org.chromium.net.CallbackException;

final class CallbackExceptionImpl extends CallbackException {
    private static final long serialVersionUID = 1L;

    CallbackExceptionImpl(String message, Throwable cause) {
        super(message, cause);
    }
}
