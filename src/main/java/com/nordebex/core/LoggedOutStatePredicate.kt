/*
 * Matches a SpaceProvider whose space is any LogoutScope.User, whatever that User holds.
 */
package com.nordebex.core

import app.auth.LogoutScope
import app.auth.SpaceProvider

object LoggedOutStatePredicate : (SpaceProvider) -> Boolean {

    override fun invoke(it: SpaceProvider): Boolean =
        it.space is LogoutScope.User
}
