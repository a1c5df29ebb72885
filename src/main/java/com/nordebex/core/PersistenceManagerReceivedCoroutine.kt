/*
 * Launches one restore coroutine for each listed state member that is a SpaceProvider matching
 * LoggedOutStatePredicate.
 */
package com.nordebex.core

import app.auth.SpaceProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The sequence is lazy, so members are checked and launched one by one in listed order.
 */
fun CoroutineScope.PersistenceManagerReceivedCoroutine(state: DefaultAppState) =
        sequenceOf(state.session, state.featureFlags, state.mobileConfig, state.locale,
            state.user, state.debugSettings, state.applicationGroupCollection, state.notifierRegistration, state.webViewData)
            .filterIsInstance<SpaceProvider>()
            .filter(LoggedOutStatePredicate)
            .forEach { launch { PersistenceManagerStartCoroutine(it) } }
