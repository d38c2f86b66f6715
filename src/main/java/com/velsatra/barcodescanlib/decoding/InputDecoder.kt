/*
 * Base for decoders that clean scanned text against one character set. Each subclass sets
 * foundInvalidCharacters inside process, so the flag describes only the latest call.
 */
package com.velsatra.barcodescanlib.decoding

abstract class InputDecoder(val allowedCharacters: AcceptableCharacters) {
    abstract val foundInvalidCharacters: Boolean
    abstract fun process(value: String): String

    /**
     * CharSequence input is routed through the String overload.
     */
    open fun process(value: CharSequence): CharSequence {
        return process(value.toString())
    }

    open fun checkCharacter(character: Char): Char {
        return allowedCharacters.getCharacters().toList().firstOrNull { it == character } ?: "".toCharArray()[0]
    }
}
