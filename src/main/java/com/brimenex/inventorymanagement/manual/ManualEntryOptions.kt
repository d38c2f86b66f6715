/*
 * Holds mutable length bounds and the allowed character set for manually typed entries.
 */
package com.brimenex.inventorymanagement.manual

import com.velsatra.barcodescanlib.decoding.AcceptableCharacters

data class ManualEntryOptions(
    var minLength: Int = 0,
    var maxLength: Int = -1,
    var acceptableCharacters: AcceptableCharacters = AcceptableCharacters.ALPHANUMERIC,
)
