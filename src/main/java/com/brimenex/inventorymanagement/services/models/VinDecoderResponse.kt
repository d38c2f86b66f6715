/*
 * Serializable VIN decoder reply whose results may be absent, defaulting to null.
 */
package com.brimenex.inventorymanagement.services.models

import kotlinx.serialization.Serializable

@Serializable
data class VinDecoderResponse(
    val results: VinDecoderResults? = null
)
