package com.nordebex.core

import com.nordebex.react.ReactEventDispatcher

/**
 * Acts on the shared dispatcher instance, so every user loses pending events.
 */
fun LogoutStepFourCoroutine() = ReactEventDispatcher.getInstance().clearPendingEvents()
