/*
 * Clears pending events on the shared dispatcher instance without suspending.
 */
package com.nordebex.core

import com.nordebex.react.AuroraEventDispatcher

fun LogoutStepFourCoroutine() = AuroraEventDispatcher.getInstance().clearPendingEvents()
