/*
 * Receives tag callbacks while Html.fromHtml runs. A b tag places a zero-width mark when it opens
 * and widens a bold StyleSpan to the current length when it closes. With ignoreBold set, any other
 * tag clears every span once the output's HTML contains <b>.
 */
package com.brimenex.inventorymanagement.utils

import android.graphics.Typeface
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.core.text.HtmlCompat
import org.xml.sax.XMLReader

class HtmlTagHandler(private val options: HtmlParser.Options) : Html.TagHandler {

    override fun handleTag(
        opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader
    ) {
        if (tag.equals("b", ignoreCase = true)) {
            if (opening) start(output, StyleSpan(Typeface.BOLD))
            else end(output, StyleSpan(Typeface.BOLD))
        } else if (options.ignoreBold && HtmlCompat.toHtml(
                output, HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE
            ).contains("<b>", ignoreCase = true)
        ) {
            // Drop all styling once bold markup shows up in the output
            output.clearSpans()
        }
    }

    private fun start(text: Editable, mark: Any) {
        val len: Int = text.length
        // SPAN_MARK_MARK keeps this zero-width span at its position while later text is appended
        // after it.
        text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK)
    }

    private fun end(text: Editable, mark: Any) {
        val len: Int = text.length
        val where: Int = text.getSpanStart(mark)
        text.removeSpan(mark)
        // Only a non-empty range is applied again, as EXCLUSIVE_EXCLUSIVE, so text appended
        // afterwards is not styled.
        if (where != len) text.setSpan(mark, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
