/*
 * Keeps at most one DefaultAppState alive, with its own main and background coroutine scopes. push
 * names both scopes with a random id, builds and pushes the state, publishes it, then starts
 * restore in the background. flush undoes this by flushing the state, cancelling both scopes and
 * clearing the shared value. A new Context takes effect only after flush.
 */
package app.auth

import android.annotation.SuppressLint
import android.content.Context
import app.coroutines.createBackgroundScope
import com.nordebex.core.DefaultAppState
import java.util.UUID
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * Holds the shared [DefaultAppState] together with the main and background coroutine scopes it
 * runs on.
 */
object AppStateProvider : StateSink<Context> {
    // region StateSink<Context>

    override fun flush() {
        shared?.let {
            it.flush()
            mainScope.cancel("AppState is being unconfigured")
            backgroundScope.cancel("AppState is being unconfigured")
        }
        shared = null
    }

    override fun push(configuration: Context) {
        // A second push without flush keeps the existing instance and ignores the new
        // configuration.
        if (shared != null) return

        val id = "AppState_${UUID.randomUUID()}"

        mainScope = MainScope() + CoroutineName("${id}_main")

        backgroundScope = createBackgroundScope() + CoroutineName("${id}_background")

        DefaultAppState(configuration, mainScope, backgroundScope).also {
            it.push(Unit)
        }.also {
            shared = it

            // restore runs asynchronously after shared is set, so observers may see the instance
            // before restore completes.
            backgroundScope.launch {
                it.restore()
            }
        }
    }
    // endregion

    // region properties

    /**
     * Shared instance of app state.
     */
    val appState: AppState
        get() = shared!!

    /**
     * Shared state flow.
     */
    val sharedFlow: FlowAsState<DefaultAppState?>
        get() = sharedState.asFlow()

    @Suppress("LateinitUsage")
    private lateinit var mainScope: CoroutineScope
    @Suppress("LateinitUsage")
    private lateinit var backgroundScope: CoroutineScope

    @SuppressLint("StaticFieldLeak")
    private val sharedState = StateDelegate.create<DefaultAppState?>(null)

    /**
     * Assignments go through sharedState, so each is published on sharedFlow; appState throws
     * while this is null.
     */
    private var shared: DefaultAppState? by sharedState
    // endregion
}
