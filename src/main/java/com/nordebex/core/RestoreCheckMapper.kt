/*
 * Maps each AsyncFlagSource to a Deferred result of its restore() call.
 */
package com.nordebex.core

import app.auth.AsyncFlagSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * @suppress
 */
internal class RestoreCheckMapper(private val scope: CoroutineScope): Function1<AsyncFlagSource, Deferred<Boolean>> {
	/**
	 * async starts eagerly by default, so restores begin before any await.
	 */
	override operator fun invoke(source: AsyncFlagSource): Deferred<Boolean> = scope.async { RestoreCheckCoroutine(source = source).invoke() }
}
