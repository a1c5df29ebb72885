/*
 * Consumes Enter key presses by running the given action and returning true; any other key returns
 * false, so the event keeps travelling to other handlers.
 */
package app.login

import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key

internal class KeyClickHandler(private val action: () -> Unit) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(it: androidx.compose.ui.input.key.KeyEvent): Boolean {
        return onKeyEvent(it.nativeKeyEvent)
    }

    private fun onKeyEvent(it: KeyEvent): Boolean {
        return when {
            // The native event is rewrapped so its Compose key can be read.
            androidx.compose.ui.input.key.KeyEvent(it).key == Key.Enter -> {
                action()
                true
            }
            else -> false
        }
    }
}
