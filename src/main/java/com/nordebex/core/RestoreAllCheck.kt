package com.nordebex.core

import app.auth.AsyncFlagSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.awaitAll

/**
 * Resolves true iff every source in [sources] reports enabled.
 */
internal class RestoreAllCheck(private val sources: Sequence<AsyncFlagSource>) {
	/**
	 * toList launches every check before any waiting; an empty sequence resolves true.
	 */
	suspend operator fun invoke(scope: CoroutineScope): Boolean = sources.map(RestoreCheckMapper(scope = scope)).toList().awaitAll().all { it }
}
