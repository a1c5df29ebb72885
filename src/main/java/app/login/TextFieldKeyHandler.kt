package app.login

import android.view.KeyEvent
import androidx.compose.runtime.MutableState

internal class TextFieldKeyHandler(private val state: MutableState<x0.c_2>) : (h1.b_2) -> Boolean {
    override fun invoke(it: h1.b_2): Boolean {
        return onKeyEvent(it.f())
    }

    private fun onKeyEvent(it: KeyEvent): Boolean {
        val result = when {
            // Consumes only the matched key. Any other event returns false and keeps propagating
            // to other key handlers.
            h1.a_2.l(h1.d_2.a(it), h1.a_2.a.j()) -> {
                // The modifier state of the event picks which way focus moves
                state.updateLoginStep(x0.c_2.i(if (h1.d_2.e(it)) x0.c_2.b.f() else x0.c_2.b.d()))
                true
            }
            else -> false
        }
        return result
    }
}
