package com.brimenex.restsync.sync

import com.brimenex.restsync.network.ServiceCallContentType
import java.net.URL

/**
 * Determines the endpoint being hit. e.g. https://api.example/api/v1/contacts
 * [baseUrl] is the protocol and "host", while  [pathParams] determine the remaining path
 * including any [queryParams] which are key value pairs.
 * @param baseUrl The host of the network request. e.g. "https://api.example".
 * @param authToken Auth/Bearer token which gets appended in an Authorization header
 * @param pathParams Path parameters that get tacked onto the base URL. e.g. api/v1/contacts
 * @param queryParams Query params of the URL. e.g. ?name=jane&age=32
 * @param contentType Whether the content is JSON or URL-Encoded (default is JSON)
 */
data class ConnectionSetup(
    var baseUrl: URL
) {
    /**
     * Sent in an Authorization header when set; null sends none.
     */
    var authToken: String? = null
    /**
     * Appended to the base URL in order, e.g. api, v1, contacts.
     */
    var pathParams: List<String>? = null
    var queryParams: Map<String, String>? = null
    var contentType: ServiceCallContentType = ServiceCallContentType.JSON
}
