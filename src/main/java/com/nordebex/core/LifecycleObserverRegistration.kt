/*
 * Registers the given state as an observer on the owner's lifecycle.
 */
package com.nordebex.core

import androidx.lifecycle.LifecycleOwner

fun LifecycleObserverRegistration(owner: LifecycleOwner, state: DefaultAppState) = owner.lifecycle.addObserver(state)
