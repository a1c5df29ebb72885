/*
 * Runs a suspending block each time the lifecycle reaches acceptedState, cancels it when the
 * lifecycle falls below that state, and restarts everything when any key changes.
 */
package app.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

@Composable
fun lifecycleEffect(
    acceptedState: Lifecycle.State,
    vararg keys: Any,
    onEvent: suspend CoroutineScope.() -> Unit,
) {
    // The loop then calls the newest onEvent without restarting when only the lambda changes.
    val update by rememberUpdatedState(onEvent)
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    LaunchedEffect(*keys) {
        lifecycle.repeatOnLifecycle(acceptedState) {
            update()
        }
    }
}
