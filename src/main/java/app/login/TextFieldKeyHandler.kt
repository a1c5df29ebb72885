/*
 * Turns Tab key presses into focus directions: Shift+Tab records Previous and a plain Tab records
 * Next, both written into the shared state.
 */
package app.login

import android.view.KeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key

internal class TextFieldKeyHandler(private val state: MutableState<FocusDirection>) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(it: androidx.compose.ui.input.key.KeyEvent): Boolean {
        return onKeyEvent(it.nativeKeyEvent)
    }

    private fun onKeyEvent(it: KeyEvent): Boolean {
        return when {
            // The native event is rewrapped so its Compose key can be compared with Key.Tab.
            androidx.compose.ui.input.key.KeyEvent(it).key == Key.Tab -> {
                // The modifier state of the event picks which way focus moves
                state.value = if (it.isShiftPressed) FocusDirection.Previous else FocusDirection.Next
                // Returning true marks the Tab as consumed; other keys return false and continue
                // to other handlers.
                true
            }
            else -> false
        }
    }
}
