// Stand-in for the Cronet engine (PLAN.md, stand-in 4): the CronetException (a NetworkException)
// that JavaUrlRequest passes to UrlRequest.Callback.onFailed when HttpURLConnection throws an
// IOException. The error code is derived from the IOException's type.
package org.chromium.net.impl;

import org.chromium.net.NetworkException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

final class NetworkExceptionImpl extends NetworkException {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    NetworkExceptionImpl(String message, IOException cause) {
        super(message, cause);
        this.errorCode = errorCodeFor(cause);
    }

    private static int errorCodeFor(IOException e) {
        if (e instanceof UnknownHostException) return ERROR_HOSTNAME_NOT_RESOLVED;
        if (e instanceof ConnectException) return ERROR_CONNECTION_REFUSED;
        if (e instanceof NoRouteToHostException) return ERROR_ADDRESS_UNREACHABLE;
        if (e instanceof SocketTimeoutException) return ERROR_TIMED_OUT;
        if (e instanceof SocketException) {
            String message = String.valueOf(e.getMessage()).toLowerCase();
            if (message.contains("reset")) return ERROR_CONNECTION_RESET;
            if (message.contains("closed")) return ERROR_CONNECTION_CLOSED;
        }
        return ERROR_OTHER;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    /** This engine has no internal (native) error codes. */
    @Override
    public int getCronetInternalErrorCode() {
        return 0;
    }

    /**
     * A timeout gives false in this stub, unlike Cronet, which also treats ERROR_TIMED_OUT as
     * immediately retryable.
     */
    @Override
    public boolean immediatelyRetryable() {
        return errorCode == ERROR_CONNECTION_RESET || errorCode == ERROR_CONNECTION_CLOSED;
    }
}
