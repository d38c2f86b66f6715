/*
 * Builds random alphanumeric strings of a requested length from one SecureRandom shared through
 * the companion object.
 */
package sdk.pendo.io.compose

import java.security.SecureRandom

class RandomStrings {
    companion object {
        private val random = SecureRandom()
        /**
         * The union keeps the order digits, lowercase, uppercase, giving 62 distinct characters.
         */
        private val charset = '0'.rangeTo('9').toList()
            .union('a'.rangeTo('z').toList())
            .union('A'.rangeTo('Z').toList())
            .joinToString("")

        init {
            // setSeed on SecureRandom supplements the existing seed rather than replacing it.
            random.setSeed(
                random.generateSeed(20)
            )
        }

        fun generateRandomString(sizeOfRandomString: Int): String {
            // Zero or negative sizes give an empty string.
            if (sizeOfRandomString < 1) {
                return ""
            }

            return StringBuilder(sizeOfRandomString).apply {
                for (i in 0 until sizeOfRandomString) {
                    append(charset[random.nextInt(charset.length)])
                }
            }.toString()
        }
    }
}
