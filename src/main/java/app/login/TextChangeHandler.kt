/*
 * Stores each edit in the shared username state after removing every match of tabsAndNewlines, and
 * keeps the rest of the TextFieldValue unchanged.
 */
package app.login

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class TextChangeHandler(private val username: MutableState<TextFieldValue>) : (TextFieldValue) -> Unit {
    override fun invoke(it: TextFieldValue) = onTextChanged(it)

    private fun onTextChanged(it: TextFieldValue) {
        val newText = it.text.replace(tabsAndNewlines, "")
        username.value = it.copy(text = newText)
    }
}
