/*
 * A flow that also exposes a current value, which it passes with itself as key to
 * collectAsKeyedState.
 */
package app.auth

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.State
import app.compose.collectAsKeyedState
import kotlinx.coroutines.flow.Flow

@Stable
abstract class FlowAsState<T> : Flow<T> {

    @Composable
    fun asState(): State<T> {
        return this.collectAsKeyedState(value, this)
    }
    protected abstract val value: T
}
