/*
 * Turns the Compose semantics tree behind a ComposeView into JSON entries for tagged elements, and
 * checks whether a guide's anchor has moved. createJsonFromViewAndScan finds AndroidComposeView
 * children by their class name. scanComposeSemanticsTreeForJSON then reads each one's semantics
 * owner by reflection on the dispatcher and walks the tree from the root. Each node carrying a
 * non-empty pendoTagKey value becomes a JSONObject with modifier, clickable, text and position
 * data, which is appended to the caller's JSONArray and handed to the listener. Every tree step
 * first checks that it runs on the main looper, and otherwise logs and does nothing.
 */
package sdk.pendo.io.compose

import android.os.Looper
import android.view.View
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsOwner
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.core.view.children
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import sdk.pendo.io.pendoTagKey
import sdk.pendo.io.actions.VisualGuidesManager
import sdk.pendo.io.events.IdentificationData
import sdk.pendo.io.listeners.views.OnElementInScreenFoundListener
import sdk.pendo.io.logging.PendoLogger

/**
 * The dispatcher defaults to Main, so runBlocking moves the scan onto the main looper that every
 * tree-walking helper checks for.
 */
internal class ComposeSemanticsScanner(private val dispatcher: CoroutineDispatcher = Dispatchers.Main) {
    companion object {
        private const val TAG = "g"
    }

    /**
     * Calls on one scanner instance are serialized, so the compare, remove and update sequence of
     * one call is not interleaved with another.
     */
    @Synchronized
    fun checkForGuidePositionChange() {
        GuideRegistry.getInstance().getAnchorPosition()?.let { guide ->
            val bounds = getBoundsFromReference(guide.reference)

            // If the reference is not a SemanticsNode, bounds is null, the comparison is false and
            // the guide is treated as moved. Example: with the anchor stored at x 10, y 40 and the
            // node now at left 10, top 52, the else branch runs.
            if (bounds?.left == guide.x && bounds.top == guide.y) {
                PendoLogger.d(TAG, "checkForGuidePositionChange anchorView did not move")
            } else {
                PendoLogger.d(TAG, "checkForGuidePositionChange anchorView did move, updating guide.. ")
                VisualGuidesManager.getInstance().removeShowingGuide()
                GuideRegistry.getInstance().updateGuide()
            }
        }
    }

    private fun scanSemanticsTreeAndAddRelevantViewJsonsToTree(
        node: SemanticsNode,
        finalTree: JSONArray,
        onViewFoundListener: OnElementInScreenFoundListener?,
        forCapture: Boolean
    ) {
        // Off the main looper the whole subtree is skipped, including its children, not just this
        // node.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            PendoLogger.d(
                TAG,
                "scanSemanticsTreeAndAddRelevantViewJsonsToTree not running on the main thread"
            )
            return
        }

        // Untagged nodes yield null and are not added, but their children are still walked below,
        // so tagged descendants of untagged parents are found. Entries are added in pre-order,
        // parent before children.
        val json = createJsonFromSemanticsNode(node)
        json?.let {
            PendoLogger.d(
                TAG,
                "scanSemanticsTreeAndAddViewJsonToTree adding the following to the jsonTree - $json"
            )
            JsonTreeUtils.addToArray(finalTree, it)

            // Only non-capture scans keep the live SemanticsNode on the JSON;
            // getBoundsFromReference accepts such a node as a reference.
            if (!forCapture)
                JsonTreeUtils.putValue(it, "semanticsNode", node)

            // No View backs a semantics node, so the listener gets a weak reference that holds
            // null.
            onViewFoundListener?.onViewFound(it,
                WeakReference<View>(null))
        }

        for (child in node.children) {
            scanSemanticsTreeAndAddRelevantViewJsonsToTree(child, finalTree, onViewFoundListener, forCapture)
        }
    }

    private fun addComposablePositionPropertiesToJson(node: SemanticsNode, json: JSONObject) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            PendoLogger.d(
                TAG,
                "addComposablePositionPropertiesToJson not running on the main thread"
            )
            return
        }
        val boundsInWindow = node.boundsInWindow
        // toInt truncates, so a node 0.6 px wide or tall gets no position key at all. The stored
        // left and top values stay floats in window coordinates.
        if (boundsInWindow.width.toInt() != 0 && boundsInWindow.height.toInt() != 0) {
            val position = JSONObject().apply {
                put("left", boundsInWindow.left);
                put("top", boundsInWindow.top);
                put("width", boundsInWindow.width);
                put("height", boundsInWindow.height);
            }

            json.put("position", position)
        }
    }

    private fun addModifiersInfoToJson(node: SemanticsNode, json: JSONObject) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            PendoLogger.d(
                TAG,
                "addModifiersInfoToJson not running on the main thread"
            )
            return
        }
        val identificationData = IdentificationData()

        var shouldSetClickableTextsToData = false
        // Every config entry whose key name contains pendoTagKey sets the identification data from
        // the pendoTagKey value and marks the node clickable. If no entry matches, clickable is
        // false, yet the texts and info are still written.
        for (property in node.config) {
            if ((property.key as? SemanticsPropertyKey<*>)?.name?.contains("pendoTagKey") == true) {
                identificationData.setJetPackComposeModifierAndText(
                    node.config[
                        pendoTagKey
                    ]
                )
                shouldSetClickableTextsToData = true
            }
        }

        json.put("clickable", shouldSetClickableTextsToData)
        json.put("retroElementTexts", identificationData.createRetroElementTexts())
        json.put("retroElementInfo", RetroElementFormatter.format(identificationData.toJSON()))
    }

    private fun createJsonFromSemanticsNode(node: SemanticsNode): JSONObject? {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            PendoLogger.d(
                TAG,
                "createJsonFromSemanticsNode not running on the main thread"
            )
            return null
        }

        try {
            val json = JSONObject()
            // Nodes whose pendoTagKey value is absent or empty return null here; getOrNull returns
            // null instead of throwing when the key is missing.
            if (node.config.getOrNull(pendoTagKey).isNullOrEmpty()) {
                return null
            }
            // Modifier data is written before position data; any exception while building either
            // is logged below and the node is dropped by returning null.
            addModifiersInfoToJson(node, json)
            addComposablePositionPropertiesToJson(node, json)
            return json
        } catch (e: Exception) {
            PendoLogger.e(
                e,
                TAG + " createJsonFromSemanticsNode", e.message
            )
        }

        return null
    }

    fun isComposeView(view: View): Boolean {
        return view is ComposeView
    }

    fun scanComposeSemanticsTreeForJSON(
        androidComposeView: View,
        finalTree: JSONArray,
        onViewFoundListener: OnElementInScreenFoundListener?,
        forCapture: Boolean
    ) {
        // runBlocking blocks the caller until the scan on the dispatcher finishes, so finalTree
        // holds all entries from this view when the call returns.
        return runBlocking(dispatcher) {
            try {
                // The semantics owner is a private field of AndroidComposeView, read by reflection
                val semanticsOwnerField =
                    Class.forName("androidx.compose.ui.platform.AndroidComposeView")
                        .getDeclaredField("semanticsOwner")

                semanticsOwnerField.isAccessible = true
                // A missing field, a failed access or a wrong type throws here; the exception is
                // caught below and only logged.
                val semanticsOwner = semanticsOwnerField.get(androidComposeView) as SemanticsOwner
                val rootSemanticsNode = semanticsOwner.rootSemanticsNode
                scanSemanticsTreeAndAddRelevantViewJsonsToTree(
                    rootSemanticsNode,
                    finalTree,
                    onViewFoundListener,
                    forCapture
                )
            } catch (e: Exception) {
                PendoLogger.d(
                    TAG,
                    "scanComposeSemanticsTreeForJSON failed for view " + androidComposeView
                )
            }
        }
    }

    fun createJsonFromViewAndScan(
        view: View,
        finalTree: JSONArray,
        onViewFoundListener: OnElementInScreenFoundListener?,
        forCapture: Boolean
    ) {
        // Only direct children of a ComposeView are checked. The log line prints the parent
        // ComposeView, not the matching child.
        if (view !is ComposeView) return
        view.children.forEach { child ->
            if (isViewAndroidComposeView(child)) {
                PendoLogger.d(
                    TAG,
                    "createJsonFromViewAndScan AndroidComposeView found - $view"
                )
                scanComposeSemanticsTreeForJSON(child, finalTree, onViewFoundListener, forCapture)
            }
        }
    }

    fun getBoundsFromReference(reference: Any?): Rect? {
        if (reference is SemanticsNode) {
            return reference.boundsInWindow
        }
        return null
    }

    fun isViewAndroidComposeView(view: View): Boolean {
        try {
            // Matches the exact class name, so a subclass of AndroidComposeView returns false.
            if (view::class.java.name == "androidx.compose.ui.platform.AndroidComposeView") return true
        } catch (e: Exception) {
            PendoLogger.d(
                TAG,
                "isViewAndroidComposeView failed to get class name for view $view"
            )
        }
        return false
    }
}
