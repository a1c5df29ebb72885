/*
 * Invoking it sets the shared focus-direction state to Next; the company field's onNext uses it.
 */
package app.login

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection

internal class ClearTextAction(private val state: MutableState<FocusDirection>) : () -> Unit {
    override fun invoke() = focusNext()

    private fun focusNext() {
        state.value = FocusDirection.Next
    }
}
