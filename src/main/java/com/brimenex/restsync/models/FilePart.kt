/*
 * Serializable pairing of a file's absolute path with its multipart field name.
 */
package com.brimenex.restsync.models

import kotlinx.serialization.Serializable

@Serializable
data class FilePart(val fileAbsolutePath: String, val multipartName: String)
