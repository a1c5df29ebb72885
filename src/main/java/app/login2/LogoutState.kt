package app.login2

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class LogoutState(private val logoutHandler: State<() -> Unit>) {

    private var visible: Boolean by mutableStateOf(false)

    val isVisible: Boolean
        get() = visible

    /**
     * Runs the handler before hiding; if the handler throws, the dialog stays visible.
     */
    fun performLogout() {
        logoutHandler.value()
        dismiss()
    }

    fun show() {
        visible = true
    }

    fun dismiss() {
        visible = false
    }
}
