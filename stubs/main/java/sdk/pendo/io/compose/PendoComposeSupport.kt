// Stand-in for the Pendo analytics SDK (PLAN.md, stand-in 7): the SDK internals in package
// sdk.pendo.io.compose that the files src/main/java/sdk/pendo/io/compose/* call but that are not in
// the tree: GuideRegistry (getInstance, getAnchorPosition, updateGuide) and JsonTreeUtils,
// RetroElementFormatter (ComposeSemanticsScanner.kt), ViewStateChecker (FragmentVisibility.kt).
package sdk.pendo.io.compose

import android.graphics.Rect
import android.view.View
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sdk.pendo.io.logging.PendoLogger

/** Guides shown on screen. This stand-in fetches no guides, so no guide is anchored. */
class GuideRegistry private constructor() {
    /** Where a showing guide is anchored: the anchor [reference] and its last known left/top. */
    class AnchorPosition(val reference: Any?, val x: Float, val y: Float)

    companion object {
        private const val TAG = "GuideRegistry"
        private val instance = GuideRegistry()

        @JvmStatic
        fun getInstance(): GuideRegistry = instance
    }

    /** The anchor of the showing guide, or null when no guide is showing (always, here). */
    fun getAnchorPosition(): AnchorPosition? = null

    fun updateGuide() {
        PendoLogger.d(TAG, "updateGuide: no guide is showing")
    }
}

object JsonTreeUtils {
    private const val TAG = "JsonTreeUtils"

    @JvmStatic
    fun addToArray(array: JSONArray, value: Any?) {
        array.put(value)
    }

    @JvmStatic
    fun putValue(json: JSONObject, key: String, value: Any?) {
        try {
            json.put(key, value)
        } catch (e: JSONException) {
            PendoLogger.e(e, TAG, "putValue failed for key $key")
        }
    }
}

object RetroElementFormatter {
    /** A copy of [json] without null or empty values. */
    @JvmStatic
    fun format(json: JSONObject): JSONObject {
        val formatted = JSONObject()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = json.opt(key)
            val empty = value == null || value == JSONObject.NULL ||
                (value is String && value.isEmpty()) ||
                (value is JSONArray && value.length() == 0) ||
                (value is JSONObject && value.length() == 0)
            if (!empty) {
                formatted.put(key, value)
            }
        }
        return formatted
    }
}

object ViewStateChecker {
    /**
     * True when [view] is shown (it and its ancestors visible, attached) and at least
     * [minVisiblePercent] percent of its area is on screen.
     */
    @JvmStatic
    fun isViewVisible(view: View?, minVisiblePercent: Int): Boolean {
        if (view == null || !view.isShown) return false
        val width = view.width
        val height = view.height
        if (width <= 0 || height <= 0) return false
        val visible = Rect()
        if (!view.getGlobalVisibleRect(visible)) return false
        val visibleArea = visible.width().toLong() * visible.height()
        val totalArea = width.toLong() * height
        return visibleArea * 100 >= totalArea * minVisiblePercent
    }
}
