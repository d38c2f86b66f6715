/*
 * Serializable decode result with an optional message and a required reasonCode, whose known
 * values are the string constants in ReasonCodes.
 */
package com.brimenex.inventorymanagement.services.models

import kotlinx.serialization.Serializable

@Serializable
data class VinDecoderResults(
    val message: String? = null,
    val reasonCode: String,
) {
    companion object {
        object ReasonCodes {
            const val DECODE_SUCCESS = "DECODE_SUCCESS"
            const val DECODE_FAILURE = "DECODE_FAILURE"
            const val REQUEST_FAILURE = "REQUEST_FAILURE"
        }
    }
}
