package com.nordebex.core

import app.auth.SpaceProvider

/**
 * Calls start synchronously; the caller provides any coroutine around it.
 */
fun PersistenceManagerStartCoroutine(space: SpaceProvider) = space.start()
