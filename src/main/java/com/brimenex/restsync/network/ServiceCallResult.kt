/*
 * Outcome of a service call: a single Success object, or an Error with messages and an optional
 * status code.
 */
package com.brimenex.restsync.network

sealed class ServiceCallResult {
    class Error(val httpMessage: String, val responseMessage: String, val responseCode: Int? = null) : ServiceCallResult()
    data object Success : ServiceCallResult()
}
