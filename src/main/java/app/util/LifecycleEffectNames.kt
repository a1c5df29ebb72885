package app.util

import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope

/** [onEvent] runs while the lifecycle is at least [min]. */
@Composable
fun lifecycleEffect(min: Lifecycle.State, onEvent: suspend CoroutineScope.() -> Unit) = lifecycleEffect(acceptedState = min, onEvent = onEvent)
