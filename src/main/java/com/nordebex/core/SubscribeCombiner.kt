/*
 * Folds a login state, a display state and a flag into one boolean.
 */
package com.nordebex.core

import app.auth.LoginState
import kotlin.coroutines.Continuation

/**
 * @suppress
 */
internal class SubscribeCombiner: Function4<LoginState, DisplayState, Boolean, Continuation<Boolean?>, Boolean> {
	/**
	 * The result is true only for LoggedOut plus Finished plus a set flag, and any one differing
	 * gives false.
	 */
	override fun invoke(loginState: LoginState, displayState: DisplayState, enabled: Boolean, continuation: Continuation<Boolean?>): Boolean = loginState == LoginState.LoggedOut && displayState == DisplayState.Finished && enabled
}
