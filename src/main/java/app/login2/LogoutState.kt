package app.login2

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class LogoutState(private val logoutHandler: State<() -> Unit>) {

    private var visible: Boolean by mutableStateOf(false)

    /** Set once the user confirms; the screen stays busy until the logout takes it away. */
    var isInProgress: Boolean by mutableStateOf(false)
        private set

    val isVisible: Boolean
        get() = visible

    /**
     * Runs the handler before hiding; if the handler throws, the dialog stays visible.
     */
    fun performLogout() {
        isInProgress = true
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
