package app.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import app.auth.AppSession

/** The line under the user's name: the name the user signs in with, set with the names on each refresh. */
val AppSession.signInName: SignInName get() = SignInName(this)

class SignInName(private val user: AppSession) {
    @Composable
    fun observeAsState(): State<String> {
        user.firstnameFlow.asState()
        return rememberUpdatedState(user.username)
    }
}
