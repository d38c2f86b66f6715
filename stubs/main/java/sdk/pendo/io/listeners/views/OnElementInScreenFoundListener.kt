// Stand-in for the Pendo analytics SDK (PLAN.md, stand-in 7): the listener that
// src/main/java/sdk/pendo/io/compose/ComposeSemanticsScanner.kt notifies for each tagged element
// it finds (onViewFound).
package sdk.pendo.io.listeners.views

import android.view.View
import java.lang.ref.WeakReference
import org.json.JSONObject

fun interface OnElementInScreenFoundListener {
    /** [view] is empty for composables, which have no View of their own. */
    fun onViewFound(elementJson: JSONObject, view: WeakReference<View>)
}
