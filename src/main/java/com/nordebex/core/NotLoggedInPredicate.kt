/*
 * Matches a SpaceProvider whose space equals a new LogoutScope.User(false) by ==.
 */
package com.nordebex.core

import app.auth.LogoutScope
import app.auth.SpaceProvider

object NotLoggedInPredicate : (SpaceProvider) -> Boolean {

    override fun invoke(it: SpaceProvider): Boolean =
        it.space == LogoutScope.User(false)
}
