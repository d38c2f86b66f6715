/*
 * Filters a scanned string down to the characters of one AcceptableCharacters set, keeping their
 * order. It also records whether anything was dropped.
 */
package com.velsatra.barcodescanlib.decoding

class BasicDecoder(allowedCharacters: AcceptableCharacters): InputDecoder(allowedCharacters) {
    override var foundInvalidCharacters: Boolean = false
        private set

    override fun process(value: String): String {
        var result = ""

        for (character in value) {
            if (allowedCharacters.getCharacters().contains(character)) {
                result += character
            }
        }

        // True when at least one character was removed, e.g. NUMBERS turns "A1-2" into "12" and
        // sets it. Each call overwrites the previous result.
        this.foundInvalidCharacters = value != result

        return result
    }
}
