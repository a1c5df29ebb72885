package app.util

import android.content.Context

/**
 * Runs the check once and answers every later call with its first result.
 */
internal class CachedPredicate(private val check: (Context) -> Boolean) : (Context) -> Boolean {
    private var result: Boolean? = null

    override fun invoke(context: Context): Boolean = result ?: check(context).also { result = it }
}
