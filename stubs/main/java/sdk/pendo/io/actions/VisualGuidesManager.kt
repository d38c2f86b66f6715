// Stand-in for the Pendo analytics SDK (PLAN.md, stand-in 7): the guide manager that
// src/main/java/sdk/pendo/io/compose/ComposeSemanticsScanner.kt calls
// (getInstance().removeShowingGuide()). This stand-in fetches no guides, so none is ever showing.
package sdk.pendo.io.actions

import sdk.pendo.io.logging.PendoLogger

class VisualGuidesManager private constructor() {
    companion object {
        private const val TAG = "VisualGuidesManager"
        private val instance = VisualGuidesManager()

        @JvmStatic
        fun getInstance(): VisualGuidesManager = instance
    }

    fun removeShowingGuide() {
        PendoLogger.d(TAG, "removeShowingGuide: no guide is showing")
    }
}
