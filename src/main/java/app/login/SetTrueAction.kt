/*
 * Sets the shared flag to true on each call, for example on a button click.
 */
package app.login

import androidx.compose.runtime.MutableState

internal class SetTrueAction(private val flag: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setTrue()

    private fun setTrue() {
        flag.value = true
    }
}
