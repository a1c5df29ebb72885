/*
 * Adapts a plain action to a keyboard-action callback, running it without reading the
 * KeyboardActionScope.
 */
package app.login

import androidx.compose.foundation.text.KeyboardActionScope

internal class SemanticsClickHandler(private val action: () -> Unit) : (KeyboardActionScope) -> Unit {
    override fun invoke(it: KeyboardActionScope) = onClick(it)

    private fun onClick(it: KeyboardActionScope) = action()
}
