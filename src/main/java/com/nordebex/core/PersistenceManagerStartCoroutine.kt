package com.nordebex.core

import app.auth.AsyncFlagSource
import app.auth.SpaceProvider

/**
 * Calls checkEnabled synchronously; the caller provides any coroutine around it.
 */
suspend fun PersistenceManagerStartCoroutine(space: SpaceProvider) = (space as? AsyncFlagSource)?.checkEnabled()
