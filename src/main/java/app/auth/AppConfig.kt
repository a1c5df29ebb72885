/*
 * Holds the process-wide configuration, which is built and replaced only through push. Push
 * creates a new AppConfig from the application (with its own storage and remote config), stores it
 * in shared, and pushes Unit into its remote config. It then launches a reload on the caller's
 * scope and logs a failure without throwing it.
 */
package app.auth

import android.app.Application
import app.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * App-wide singleton for configuring runtime dependencies.
 */
class AppConfig(application: Application) {

    val storage = AppStorage(application)

    val remoteConfig = RuntimeConfig()

    companion object : StateSink<Pair<Application, CoroutineScope>> {
        // Reading this before push runs throws UninitializedPropertyAccessException.
        lateinit var shared: AppConfig
            private set

        override fun push(configuration: Pair<Application, CoroutineScope>) {
            val (application, coroutineScope) = configuration
            // Calling push again replaces the shared instance.
            shared = AppConfig(application)

            // This synchronous push completes before the asynchronous reload is launched.
            shared.remoteConfig.push(Unit)

            coroutineScope.launch {
                // Shared is read when the coroutine runs, so after a later push this reloads the
                // newest instance.
                shared.remoteConfig.reload().onFailure { error ->
                    AppLogger.logError(
                        "RuntimeConfig: Unable to refresh remote config",
                        error,
                    )
                }
            }
        }
    }
}
