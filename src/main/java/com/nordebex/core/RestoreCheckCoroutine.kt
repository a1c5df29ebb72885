package com.nordebex.core

import app.auth.AsyncFlagSource

/**
 * Coroutine body that checks whether [source] is enabled.
 */
internal class RestoreCheckCoroutine(private val source: AsyncFlagSource) {
	/**
	 * Suspends until the source answers; its exceptions reach the caller.
	 */
	suspend operator fun invoke(): Boolean = source.restore()
}
