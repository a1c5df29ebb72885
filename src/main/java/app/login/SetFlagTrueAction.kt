/*
 * Invoking it sets the shared Boolean flag to true; it never resets it.
 */
package app.login

import androidx.compose.runtime.MutableState

internal class SetFlagTrueAction(private val flag: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setTrue()

    private fun setTrue() {
        flag.value = true
    }
}
