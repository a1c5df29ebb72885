package com.nordebex.core

import app.auth.AsyncFlagSource
import app.auth.SpaceProvider

/**
 * Calls restore synchronously; the caller provides any coroutine around it.
 */
suspend fun PersistenceManagerStartCoroutine(space: SpaceProvider) = (space as? AsyncFlagSource)?.restore()
