/*
 * VIN decode outcomes: success, failure with a reason code, or service failure.
 */
package com.brimenex.inventorymanagement.vindecoder

sealed class DecodeResult {
    data class Success(val vin: String): DecodeResult()
    data class Fail(val vin: String, val message: String?, val reasonCode: String): DecodeResult()
    data class ServiceFail(val vin: String): DecodeResult()
}
