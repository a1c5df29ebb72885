package app.bridge

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.selects.select

/**
 * The first non-null result in order of completion, or null when every task gives null. A failed
 * task fails the call.
 */
suspend fun <T> selectFirstNonNull(tasks: List<Deferred<T?>>): T? {
    var pending = tasks
    while (pending.isNotEmpty()) {
        val (task, result) = select<Pair<Deferred<T?>, T?>> {
            pending.forEach { task -> task.onAwait { task to it } }
        }
        if (result != null) return result
        pending = pending - task
    }
    return null
}
