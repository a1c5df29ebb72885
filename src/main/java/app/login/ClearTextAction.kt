package app.login

import androidx.compose.runtime.MutableState

internal class ClearTextAction(private val state: MutableState<x0.c_2>) : () -> Unit {
    override fun invoke() = clearText()

    private fun clearText() {
        // Uses the same step value as the key handler's false branch.
        state.updateLoginStep(x0.c_2.i(x0.c_2.b.d()))
    }
}
