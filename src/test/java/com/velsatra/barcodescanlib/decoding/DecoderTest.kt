/*
 * Unit tests of the decoders: process returns the cleaned text, and foundInvalidCharacters tells
 * whether that call had to change it.
 */
package com.velsatra.barcodescanlib.decoding

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DecoderTest {
    @Test
    fun vinDecoderFindsTheVinInARead() {
        val decoder = VINDecoder()
        assertEquals("1HGCV1F37LA012345", decoder.process("I1HGCV1F37LA012345"))
        assertFalse(decoder.foundInvalidCharacters)
        // The VIN is found inside other text and upper-cased.
        assertEquals("1HGCV1F37LA012345", decoder.process("vin: 1hgcv1f37la012345 end"))
    }

    @Test
    fun vinDecoderReplacesAndDropsInvalidCharacters() {
        val decoder = VINDecoder()
        // i becomes 1 and o becomes 0, while - and q are dropped, giving "10".
        assertEquals("10", decoder.process("io-q"))
        assertTrue(decoder.foundInvalidCharacters)
    }

    @Test
    fun basicDecoderKeepsOnlyAllowedCharacters() {
        val decoder = BasicDecoder(AcceptableCharacters.NUMBERS)
        assertEquals("1", decoder.process("AB-1"))
        assertTrue(decoder.foundInvalidCharacters)
        assertEquals("0123456789", decoder.process("0123456789"))
        // The flag is reset on each call, so a clean read after a dirty one gives false.
        assertFalse(decoder.foundInvalidCharacters)
    }
}
