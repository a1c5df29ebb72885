package app.login

import androidx.compose.runtime.MutableState

internal class TextChangeHandler(private val username: MutableState<y1.a0_2>) : (y1.a0_2) -> Unit {
    override fun invoke(it: y1.a0_2) = onTextChanged(it)

    private fun onTextChanged(it: y1.a0_2) {
        // Filters on every change, so pasted text is stripped too, not only typed characters.
        val newText = it.h().replace(COMPANY_INPUT_FILTER, "")
        username.updateUsername(y1.a0_2.c(it, newText, 0L, null, 6, null))
    }
}
