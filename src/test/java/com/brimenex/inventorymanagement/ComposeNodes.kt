package com.brimenex.inventorymanagement

import android.os.Looper
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * The Compose nodes of every window the app opens from now on (screens, dialogs, menus), acted on
 * through their semantics as a user's tap or typing would.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
class ComposeNodes {
    private val roots = mutableListOf<ViewRootForTest>()

    init {
        // Roots are never removed. Detached ones are filtered out on each read, so closed dialogs
        // drop out.
        ViewRootForTest.onViewCreatedCallback = { roots += it }
    }

    /** Lets frames, animations and posted work run, laying out what changed (no window draws here). */
    fun settle() = repeat(10) {
        // Ten rounds of 50 ms advance the looper clock by 500 ms in total. Anything slower needs
        // another settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        roots.filter { it.view.isAttachedToWindow }.forEach { it.measureAndLayoutForTest() }
    }

    private fun windows(): List<List<SemanticsNode>> =
        roots.filter { it.view.isAttachedToWindow }.map { it.semanticsOwner.getAllSemanticsNodes(true) }

    fun all(): List<SemanticsNode> = windows().flatten()

    /**
     * Combines plain text, editable text and content description, so a field matches by its
     * current input or its icon label. Merged nodes carry their children's text.
     */
    fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrElseNullable(SemanticsProperties.Text) { null }.orEmpty() +
            listOfNotNull(node.config.getOrElseNullable(SemanticsProperties.EditableText) { null })).map { it.text } +
            node.config.getOrElseNullable(SemanticsProperties.ContentDescription) { null }.orEmpty()

    fun withText(text: String): List<SemanticsNode> = all().filter { text in texts(it) }

    fun click(node: SemanticsNode) {
        // Throws if the node has no OnClick action.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /**
     * The first node showing the text that also accepts a click, skipping plain labels with the
     * same text.
     */
    fun click(text: String) = click(withText(text).first { SemanticsActions.OnClick in it.config })

    fun click(match: (SemanticsNode) -> Boolean) = click(all().first(match))

    /** The field or control right under the label [label]. */
    fun under(label: String): SemanticsNode {
        // Searches only the first window containing the label. Picks the highest editable or
        // clickable node whose top is at or below the label's bottom edge, and throws if none
        // exists.
        val window = windows().first { nodes -> nodes.any { label in texts(it) } }
        val top = window.first { label in texts(it) }.let { it.positionInRoot.y + it.size.height }
        return window.filter { it.positionInRoot.y >= top && (SemanticsActions.SetText in it.config || SemanticsActions.OnClick in it.config) }
            .minBy { it.positionInRoot.y }
    }

    fun type(label: String, text: String) {
        // Focus comes before text, as with a real tap, because screens may react to focus.
        under(label).config[SemanticsActions.RequestFocus].action!!.invoke() // the user taps the field first
        settle()
        // Looked up again because settling after focus can recompose the nodes.
        under(label).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    /**
     * single() fails when no node or several nodes carry the text.
     */
    fun isEnabled(text: String) = withText(text).single().let { SemanticsProperties.Disabled !in it.config }
}
