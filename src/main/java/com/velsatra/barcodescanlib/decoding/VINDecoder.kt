package com.velsatra.barcodescanlib.decoding

class VINDecoder: InputDecoder(AcceptableCharacters.VIN) {
    override var foundInvalidCharacters: Boolean = false
        private set

    private val vinRegex = "\\b(I[A-PR-Z0-9]{17}|[A-PR-Z0-9]{17})\\b".toRegex()

    /**
     * process uppercases its input first, so the lowercase keys only come into play through
     * checkCharacter.
     */
    private val replacementMap = mapOf(
        "I" to "1",
        "i" to "1",
        "O" to "0",
        "o" to "0"
    )

    override fun process(value: String): String {
        val uppercaseValue = value.uppercase()
        val match = vinRegex.find(uppercaseValue)?.value
        if (match == null) {
            val outputValue = withoutInvalidCharacters(uppercaseValue)
            foundInvalidCharacters = uppercaseValue != outputValue
            return outputValue
        }
        val corrected = stripFirstCharacterIfNeeded(match)
        val finalValue = withoutInvalidCharacters(corrected)

        // Compared against the match rather than the whole input, so text around the VIN does not
        // set the flag. Only replacements or removals inside the match do.
        foundInvalidCharacters = corrected != finalValue

        return finalValue
    }

    private fun stripFirstCharacterIfNeeded(value: String): String {
        return if (value.uppercase().startsWith("I") && value.length > 17) {
            value.substring(1, value.length)
        } else {
            value
        }
    }

    /**
     * I, i, O and o map to 1 or 0 before the base set lookup.
     */
    override fun checkCharacter(character: Char): Char {
        if (replacementMap.containsKey(character.toString())) {
            return replacementMap[character.toString()]?.toCharArray()?.get(0) ?: "".toCharArray()[0]
        }

        return super.checkCharacter(character)
    }

    private fun withoutInvalidCharacters(input: String): String {
        var result = ""

        for (character in input) {
            if (replacementMap.containsKey(character.toString())) {
                result += replacementMap[character.toString()]
                continue
            }

            if (allowedCharacters.getCharacters().contains(character)) {
                result += character
            }
        }

        return result.uppercase()
    }
}
