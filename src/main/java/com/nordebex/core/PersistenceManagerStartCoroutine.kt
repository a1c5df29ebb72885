package com.nordebex.core

import app.auth.SpaceProvider

/**
 * Calls start synchronously; the caller provides any coroutine around it.
 */
suspend fun PersistenceManagerStartCoroutine(space: SpaceProvider) = space.start()
