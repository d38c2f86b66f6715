/*
 * Models an HTTP call as GET, POST or DELETE with its payload; POST also needs a content type.
 */
package com.brimenex.restsync.network

sealed class ServiceCallMethod {
    data class GET(val data: Any? = null) : ServiceCallMethod()
    data class POST(val data: Any, val contentType: ServiceCallContentType) : ServiceCallMethod()
    data class DELETE(val data: Any? = null) : ServiceCallMethod()

    /**
     * The when covers every sealed subclass, so a new variant needs its own branch here.
     */
    val methodString: String
        get() = when (this) {
            is GET -> "GET"
            is POST -> "POST"
            is DELETE -> "DELETE"
        }
}
