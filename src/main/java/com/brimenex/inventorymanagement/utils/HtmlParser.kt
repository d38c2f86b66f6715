/*
 * Turns HTML strings and styled string resources into Android spanned text through HtmlCompat.
 * simpleParse decodes once in legacy mode. doubleParse passes the plain text of that result back
 * through fromHtml, with an HtmlTagHandler that carries the Options. htmlStyledText converts a
 * resource's spans to HTML and formats the escaped arguments into it. It then parses the result
 * back with line-break separators for block elements and drops one trailing newline.
 */
package com.brimenex.inventorymanagement.utils

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextUtils
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat

object HtmlParser {

    fun simpleParse(text: String?): SpannableStringBuilder {
        // A null input parses as an empty string; the result is cast to SpannableStringBuilder,
        // and a ClassCastException is thrown if fromHtml returns another Spanned type.
        return HtmlCompat.fromHtml(
            text ?: "",
            HtmlCompat.FROM_HTML_MODE_LEGACY
        ) as SpannableStringBuilder
    }

    /**
     * Parses twice so escaped markup such as "&lt;b&gt;" becomes real tags on the second pass,
     * where the tag handler applies the options.
     */
    fun doubleParse(text: String?, options: Options = Options()): Spanned {
        // toString drops the spans from the first pass, so only text reaches the second parse,
        // including any tags that were decoded from entities.
        return HtmlCompat.fromHtml(
            simpleParse(
                text
            ).toString(),
            HtmlCompat.FROM_HTML_MODE_LEGACY, null, HtmlTagHandler(options)
        )
    }

    // String arguments are HTML-escaped before being formatted into the styled resource text.
    fun htmlStyledText(
        context: Context,
        @StringRes htmlStringRes: Int,
        vararg args: Any?
    ): CharSequence =
        args.map { arg ->
            if (arg is String) TextUtils.htmlEncode(arg)
            else arg
        }.toTypedArray().let { formatArgs ->
            HtmlCompat.toHtml(
                SpannedString(
                    context.getText(htmlStringRes)
                ), HtmlCompat.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL
            ).substringBeforeLast('>').plus(">").format(*formatArgs)
                .let { updatedHtmlString ->
                    HtmlCompat.fromHtml(
                        updatedHtmlString,
                        HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING or
                                HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST or
                                HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                                HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH or
                                HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_DIV or
                                HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE or
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                    ).removeSuffix(
                        "\n"
                    )
                }
        }

    /**
     * ignoreBold defaults to false; HtmlTagHandler reads it to decide whether bold markup in the
     * output clears all spans.
     */
    class Options(val ignoreBold: Boolean = false)
}
