// Stand-in for the Pendo analytics SDK (PLAN.md, stand-in 7; the SDK is not served here): the
// `sdk.pendo.io.Pendo` calls the app makes (AnalyticsTracker: startSession, endSession, track; the
// app start: setup) and `pendoTagKey`, which src/main/java/sdk/pendo/io/compose/* reads. Nothing is
// sent anywhere: the setup, the current session and the tracked events are kept in memory and
// logged.
package sdk.pendo.io

import android.content.Context
import androidx.compose.ui.semantics.SemanticsPropertyKey
import sdk.pendo.io.logging.PendoLogger

/**
 * Semantics key that tags a composable for analytics. ComposeSemanticsScanner reads its value and
 * recognises it by its name, which contains "pendoTagKey".
 */
val pendoTagKey = SemanticsPropertyKey<String>("pendoTagKey")

object Pendo {
    private const val TAG = "Pendo"

    /** Options for [setup]; this stand-in has none. */
    class PendoOptions

    /** Callbacks for [setup]; this stand-in calls none. */
    interface PendoPhasesCallbackInterface

    /** One [track] call, with the visitor whose session was current then (null if none). */
    data class TrackedEvent(
        val name: String,
        val properties: Map<String, Any?>,
        val visitorId: String?,
        val accountId: String?,
    )

    /** The app key given to [setup], or null before it. */
    @Volatile
    var appKey: String? = null
        private set

    /** Visitor of the current session, or null when no session is running. */
    @Volatile
    var visitorId: String? = null
        private set

    @Volatile
    var accountId: String? = null
        private set

    @Volatile
    var visitorData: Map<String, Any?> = emptyMap()
        private set

    @Volatile
    var accountData: Map<String, Any?> = emptyMap()
        private set

    private val events = mutableListOf<TrackedEvent>()

    /** The events tracked so far, oldest first. */
    val trackedEvents: List<TrackedEvent>
        @Synchronized get() = events.toList()

    // Only stores appKey and logs it, ignoring context, options and callbacks, which the Pendo SDK
    // uses to initialise.
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun setup(
        context: Context,
        appKey: String,
        options: PendoOptions? = null,
        callbacks: PendoPhasesCallbackInterface? = null,
    ) {
        this.appKey = appKey
        PendoLogger.d(TAG, "setup: appKey=$appKey")
    }

    @JvmStatic
    @Synchronized
    fun startSession(
        visitorId: String?,
        accountId: String?,
        visitorData: Map<String, Any?>?,
        accountData: Map<String, Any?>?,
    ) {
        this.visitorId = visitorId
        this.accountId = accountId
        this.visitorData = visitorData?.toMap() ?: emptyMap()
        this.accountData = accountData?.toMap() ?: emptyMap()
        PendoLogger.d(
            TAG,
            "startSession: visitor=$visitorId account=$accountId visitorData=${this.visitorData} " +
                "accountData=${this.accountData}"
        )
    }

    @JvmStatic
    @Synchronized
    fun endSession() {
        PendoLogger.d(TAG, "endSession: visitor=$visitorId")
        visitorId = null
        accountId = null
        visitorData = emptyMap()
        accountData = emptyMap()
    }

    @JvmStatic
    @Synchronized
    fun track(event: String, properties: Map<String, Any?>?) {
        val tracked = TrackedEvent(event, properties?.toMap() ?: emptyMap(), visitorId, accountId)
        events.add(tracked)
        PendoLogger.d(TAG, "track: $tracked")
    }
}
