/*
 * Lists the three POST body encodings and maps each one to the Content-Type header value sent with
 * it.
 */
package com.brimenex.restsync.network

enum class ServiceCallContentType {
    JSON,
    Multipart,
    FormUrlEncoded,
    ;

    val contentTypeHeaderValue: String get() = when(this) {
        JSON -> "application/json; charset=utf-8"
        Multipart -> "multipart/form-data"
        FormUrlEncoded -> "application/x-www-form-urlencoded"
    }
}
