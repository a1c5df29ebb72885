package app.login

import android.view.KeyEvent

internal class KeyClickHandler(private val action: () -> Unit) : (h1.b_2) -> Boolean {
    override fun invoke(it: h1.b_2): Boolean {
        return onKeyEvent(it.f())
    }

    private fun onKeyEvent(it: KeyEvent): Boolean {
        val result = when {
            // Runs the action and consumes the event only for the one matched key.
            h1.a_2.l(h1.d_2.a(it), h1.a_2.a.g()) -> {
                action()
                true
            }
            else -> false
        }
        return result
    }
}
