package app.collections

import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * Base of the iterators over a [SnapshotStateMap]'s entries: holds the entry returned last and the
 * one to return next, and removes the last one from the map.
 */
internal abstract class MapIterator<K, V>(val map: SnapshotStateMap<K, V>, val iterator: Iterator<Map.Entry<K, V>>) {
    private var current: Map.Entry<K, V>? = null
    private var next: Map.Entry<K, V>? = null

    init {
        advance()
    }

    fun hasNext(): Boolean = next != null

    fun remove() {
        val entry = current ?: throw IllegalStateException()
        map.remove(entry.key)
        current = null
    }

    /** The entry the next call of next() returns, null once iteration is over. */
    protected fun currentEntry(): Map.Entry<K, V>? = next

    protected fun advance() {
        current = next
        next = if (iterator.hasNext()) iterator.next() else null
    }
}
