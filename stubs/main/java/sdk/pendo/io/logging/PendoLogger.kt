// Stand-in for the Pendo analytics SDK (PLAN.md, stand-in 7): the SDK's logger, with the calls
// that src/main/java/sdk/pendo/io/compose/ComposeSemanticsScanner.kt makes (d, e). It writes to
// android.util.Log.
package sdk.pendo.io.logging

import android.util.Log

object PendoLogger {
    @JvmStatic
    fun d(tag: String?, message: String?) {
        Log.d(tag ?: "Pendo", message.orEmpty())
    }

    @JvmStatic
    fun e(throwable: Throwable?, tag: String?, message: String?) {
        Log.e(tag ?: "Pendo", message.orEmpty(), throwable)
    }
}
