package app.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import kotlinx.coroutines.flow.Flow

/**
 * Collects the flow as State, starting from initial; a new key restarts the collection.
 */
@Composable
fun <T> Flow<T>.collectAsKeyedState(initial: T, key: Any?): State<T> =
    remember(key) { this }.collectAsState(initial)
