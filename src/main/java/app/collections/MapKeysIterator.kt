/*
 * Yields a SnapshotStateMap's keys: next() reads the current entry, throws IllegalStateException
 * if there is none, calls advance(), then returns that entry's key.
 */
package app.collections

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class MapKeysIterator<K, V>(map: SnapshotStateMap<K, V>, iterator: Iterator<Map.Entry<K, V>>) : MapIterator<K, V>(map, iterator), MutableIterator<K> {
    override fun next(): K {
        val entry: Map.Entry<K, V> = currentEntry() ?: throw IllegalStateException()
        advance()
        return entry.key
    }
}
