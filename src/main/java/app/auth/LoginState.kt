/*
 * Models the login lifecycle as singleton steady states plus states that carry data. Only
 * LogoutInProgress allows a null failure reason.
 */
package app.auth

import com.nordebex.core.AuthError
import com.nordebex.core.SessionFailure

sealed interface LoginState {
    object Idle : LoginState
    object LoggedIn : LoginState
    object LoggedOut : LoginState

    data class LogoutInProgress(
        val reason: SessionFailure?
    ) : LoginState
    data class Invalidated(
        val reason: SessionFailure
    ) : LoginState
    data class LoginFailed(
        val error: AuthError
    ) : LoginState
}
