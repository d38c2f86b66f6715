/*
 * Names the character sets that the decoders filter scanned text against. In these decoders,
 * getCharacters is only tested for membership, so order and repeats in the string do not matter.
 */
package com.velsatra.barcodescanlib.decoding

enum class AcceptableCharacters(val value: Int) {
    ALPHANUMERIC(1),
    UPPERCASE(2),
    NUMBERS(3),
    VIN(4),
    ALPHANUMERICANDSPECIAL(5);

    fun getCharacters(): String {
        return when(this) {
            ALPHANUMERICANDSPECIAL -> "ABCDEFGHJKLMNPRSTUVWXYZ1234567890abcdefghjklmnprstuvwxyz[!\\\"#\$%&'()*+,-./:;\\\\\\\\<=>?@\\\\[\\\\]^_`{|}~]"
            ALPHANUMERIC -> "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890"
            UPPERCASE -> "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
            NUMBERS -> "1234567890"
            // Leaves out I, O and Q in both upper and lower case.
            VIN -> "ABCDEFGHJKLMNPRSTUVWXYZ1234567890abcdefghjklmnprstuvwxyz"
        }
    }
}
