package app.collections

import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * The base of MapKeysIterator: Compose's own (StateMapMutableIterator) is private to its file.
 * currentEntry() is the entry the next call to next() returns; advance() moves past it.
 */
internal abstract class MapIterator<K, V>(
    private val map: SnapshotStateMap<K, V>,
    private val iterator: Iterator<Map.Entry<K, V>>,
) {
    private var returned: Map.Entry<K, V>? = null
    private var upcoming: Map.Entry<K, V>? = if (iterator.hasNext()) iterator.next() else null

    protected fun currentEntry(): Map.Entry<K, V>? = upcoming

    protected fun advance() {
        returned = upcoming
        upcoming = if (iterator.hasNext()) iterator.next() else null
    }

    fun hasNext(): Boolean = upcoming != null

    fun remove() {
        map.remove((returned ?: throw IllegalStateException()).key)
        returned = null
    }
}
