/*
 * Holds the single SDK instance and the two coroutine scopes that the rest of the SDK uses for
 * background and main-thread work.
 */
package io.weldero.mobile.core.api

import android.content.Context
import androidx.annotation.Keep
import io.weldero.mobile.core.interfaces.InitAdListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.UUID

/** The SDK's entry point: [init] it once with the app's id before loading any ad. */
@Keep
class WeldeRoAd private constructor(val appId: String, val sessionId: String, val context: Context) {
    companion object {
        const val sdkVersion = "1.0.0"

        /** Where metrics are POSTed; none are sent while it is null. */
        @Volatile
        var metricsEndpoint: String? = null

        /**
         * Unset until init; reading it earlier, as sdkPreferences does, throws.
         */
        lateinit var instance: WeldeRoAd
            private set

        /** Background work: network, storage. */
        val workerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        /** Work on the main thread, posted (not run at once) from it. */
        val viewScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

        /** Starts a new session for [appId] and calls [listener]'s onDone. */
        fun init(context: Context, appId: String, listener: InitAdListener) {
            // Each init replaces the instance and draws a fresh session id. The application
            // context is kept, so no activity is held.
            instance = WeldeRoAd(appId, UUID.randomUUID().toString(), context.applicationContext)
            // onDone is called before init returns, on the caller's thread.
            listener.onDone()
        }
    }
}
