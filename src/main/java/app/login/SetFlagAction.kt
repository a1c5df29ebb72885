/*
 * Writes each Boolean it receives into the shared flag, which fits an onCheckedChange callback.
 */
package app.login

import androidx.compose.runtime.MutableState

internal class SetFlagAction(private val flag: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) = setFlag(it)

    private fun setFlag(value: Boolean) {
        flag.value = value
    }
}
