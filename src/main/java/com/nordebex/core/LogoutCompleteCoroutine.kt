package com.nordebex.core

import app.auth.SpaceProvider

/**
 * This is not a suspend function; clearState runs at once on the calling thread.
 */
fun LogoutCompleteCoroutine(space: SpaceProvider) = space.clearState()
