/*
 * Connects the app to the Zalbetia Digital SDK. Building an MDHandler starts SDK initialization
 * and installs a default uncaught-exception handler that stores the crash time in
 * SharedPreferences before handing the crash to the previously installed handler. push only takes
 * effect once initialization has succeeded; it applies a configuration once per role. It sets
 * intercept mode and custom parameters derived from the stored crash time. showForm returns a cold
 * flow that turns the SDK's form callbacks into FormState values. The companion creates the shared
 * instance when given the Application, and it must run before shared is read.
 */
package crashreport

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import app.auth.AppConfig
import app.auth.StateSink
import app.logging.AppLogger
import com.zalbetia.digital.mobilesdk.MDExternalError
import com.zalbetia.digital.mobilesdk.MDFormListener
import com.zalbetia.digital.mobilesdk.MDFormListenerData
import com.zalbetia.digital.mobilesdk.MDResultCallback
import com.zalbetia.digital.mobilesdk.ZalbetiaDigital
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

internal class MDHandler(
    private val application: Application,
) : StateSink<MDHandlerConfig> {
    /**
     * Set from the SDK callback, so a push that comes before initialization finishes is ignored
     * rather than queued.
     */
    var state = HandlerState.Initializing
        private set

    /**
     * Captured at construction; when the companion pushes again, this holds the earlier instance's
     * handler, so crash handlers chain.
     */
    private var previousHandler: Thread.UncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
    private lateinit var config: MDHandlerConfig

    /**
     * Fetched on each access instead of being cached, in the crash handler as well.
     */
    private val preferences: SharedPreferences
        get() = application.getSharedPreferences("ZalbetiaCrashReporting", Context.MODE_PRIVATE)

    init {
        ZalbetiaDigital.revertStopSDK()
        ZalbetiaDigital.init(
            application,
            AppConfig.shared.storage.env.digitalApiKey,
            object : MDResultCallback {
                override fun onSuccess() {
                    state = HandlerState.Initialized
                }

                override fun onError(error: MDExternalError) {
                    state = HandlerState.Error
                }
            },
        )
        // Installed whether or not SDK initialization later succeeds, so crash times are recorded
        // either way.
        Thread.setDefaultUncaughtExceptionHandler(::handleUncaught)
    }

    override fun push(configuration: MDHandlerConfig) {
        // The state check short-circuits, so the lateinit config is read only after an earlier
        // push has assigned it; a different role id reopens configuration.
        if ((state == HandlerState.Configured) && (config.currentRole.id != configuration.currentRole.id)) {
            state = HandlerState.Initialized
        }
        if (state != HandlerState.Initialized) return

        state = HandlerState.Configured
        config = configuration

        if (configuration.enableIntercept) {
            ZalbetiaDigital.enableIntercept()
        } else {
            ZalbetiaDigital.disableIntercept()
        }

        // Example: no crash ever recorded and a first run 12 days ago gives 12 days, so the
        // store-rating flag is true and daysWithoutCrash is 12.
        val lastCrashTimestamp = readLastCrashTime() ?: configuration.firstRunTimestamp
        val sinceLastCrash = Clock.System.now() - lastCrashTimestamp
        // The comparison is strict, so exactly 10 days since the last crash is still not eligible.
        val canShowStoreRateForm = (sinceLastCrash > crashWindow)

        ZalbetiaDigital.setCustomParameters(
            mapOf(
                "storeRatingsEligible" to canShowStoreRateForm,
                "daysWithoutCrash" to sinceLastCrash.inWholeDays,
                "companyId" to config.companyId,
                "companyName" to config.companyName,
                "primaryRole" to config.primaryRole.name,
                "activeRole" to config.currentRole.name,
            ),
        )
    }

    /**
     * Drops the configuration, so the next push (after a sign-out, say) is applied again.
     */
    override fun flush() {
        // Other states are left alone, so flushing before initialization completes has no effect.
        if (state == HandlerState.Configured) state = HandlerState.Initialized
    }

    private fun handleUncaught(
        thread: Thread,
        throwable: Throwable,
    ) {
        recordCrashTime()
        // Delegation keeps the previous handler's behaviour, such as ending the process, after the
        // timestamp is saved.
        previousHandler.uncaughtException(thread, throwable)
    }

    fun showForm(formId: String): Flow<FormState> =
        flow {
            // The state is checked at each collection, not when showForm is called.
            if (state != HandlerState.Configured) {
                AppLogger.logDebug("MDHandler: attempted to show form but MD not ready ($state)")
                emit(FormState.Error)
                return@flow
            }

            emit(FormState.Loading)

            emitAll(
                callbackFlow {
                    // The SDK holds a single form listener, and awaitClose clears it once this
                    // flow ends.
                    ZalbetiaDigital.setFormListener(
                        object : MDFormListener() {
                            override fun onFormClosed(mdFormListenerData: MDFormListenerData?) {
                                // Closed, dismissed and submitted all end the flow with Dismissed.
                                trySendBlocking(FormState.Dismissed)
                                close()
                            }

                            override fun onFormDismissed(mdFormListenerData: MDFormListenerData?) {
                                trySendBlocking(FormState.Dismissed)
                                close()
                            }

                            override fun onFormDisplayed(mdFormListenerData: MDFormListenerData?) {
                                // Shown may arrive twice, from this callback and from the showForm
                                // success callback.
                                trySendBlocking(FormState.Shown)
                            }

                            override fun onFormSubmitted(mdFormListenerData: MDFormListenerData?) {
                                trySendBlocking(FormState.Dismissed)
                                close()
                            }
                        },
                    )

                    ZalbetiaDigital.showForm(
                        formId,
                        object : MDResultCallback {
                            override fun onError(error: MDExternalError) {
                                AppLogger.logDebug("MDHandler: failed to show form: [${error.getErrorCode()}] ${error.getMessage()}")
                                trySendBlocking(FormState.Error)
                                close()
                            }

                            override fun onSuccess() {
                                trySendBlocking(FormState.Shown)
                            }
                        },
                    )

                    // Suspends until a callback calls close() or the collector cancels.
                    awaitClose {
                        ZalbetiaDigital.setFormListener(null)
                    }
                },
            )
        }

    private fun readLastCrashTime(): Instant? {
        // A missing key yields 0, which is treated as "no crash recorded".
        val lastCrashMillis = preferences.getLong("lastCrashTimeStamp", 0L)
        return if (lastCrashMillis == 0L) null else Instant.fromEpochMilliseconds(lastCrashMillis)
    }

    private fun recordCrashTime() {
        val crashTime = Clock.System.now().toEpochMilliseconds()
        // Written synchronously: the process may end as soon as this handler returns.
        preferences.edit(commit = true) {
            putLong("lastCrashTimeStamp", crashTime)
        }
    }

    /**
     * Each push builds a new handler, which initializes the SDK again and installs another crash
     * handler; reading shared before any push throws.
     */
    companion object : StateSink<Application> {
        lateinit var shared: MDHandler
            private set

        override fun push(configuration: Application) {
            shared = MDHandler(configuration)
        }

        /**
         * The shared handler stays installed for the life of the process.
         */
        override fun flush() {}
    }
}
