/*
 * Tracks the dragged row and turns pointer events into reorder requests. onDragStart must run
 * first, since without recorded info onDragChange returns early. Because draggedInfo is snapshot
 * state, rows that read it recompose as it changes.
 */
package app.login2

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class DragState(
    val lazyListState: LazyListState,
    val vertical: Boolean,
    private val onMove: State<(Int, Int) -> Int>
) {
    private val draggedInfo = mutableStateOf<DraggedElementInfo?>(
        value = null
    )

    fun onDragStart(offset: Offset) {
        val position = (if (vertical) offset.y else offset.x).toInt()
        val items =
            lazyListState
                .layoutInfo
                .visibleItemsInfo

        // Both range ends are inclusive, so a point on a border picks the earlier row. A press
        // outside every visible row starts no drag.
        items.firstOrNull {
            position in it.offset..endOffset(it)
        }
            ?.let {
                draggedInfo.value = DraggedElementInfo(
                    index = it.index,
                    offset = it.offset.toFloat()
                )
            }
    }

    fun onDragChange(
        pointer: PointerInputChange,
        offset: Offset
    ) {
        val dragged = draggedInfo
            .value
            ?: return

        val position = if (vertical) pointer.position.y else pointer.position.x

        val items =
            lazyListState
                .layoutInfo
                .visibleItemsInfo

        val hovered =
            items
                .asSequence()
                .filter {
                    // Excluding the dragged row means only entering a neighbour triggers onMove.
                    it.index != dragged.index
                }
                .firstOrNull {
                    position in it.offset.toFloat()..
                        endOffset(it).toFloat()
                }

        // onMove returns the index the dragged item ends up at
        val currentIndex =
            if (hovered == null) {
                dragged.index
            } else {
                onMove.value.invoke(dragged.index, hovered.index)
            }

        // Accumulates drag deltas onto the starting offset. A row starting at 200 that is dragged
        // by 30 and then by 20 holds 250.
        draggedInfo.value =
            DraggedElementInfo(
                index = currentIndex,
                offset = dragged.offset +
                    (if (vertical) offset.y else offset.x)
            )

    }

    fun clearDragged() {
        draggedInfo.value = null
    }

    private val visibleItems: List<LazyListItemInfo>
        get() =
            lazyListState
                .layoutInfo
                .visibleItemsInfo

    /**
     * Subtracts the first visible index, so with row 5 first, index 7 maps to position 2; indexes
     * outside the visible rows give null.
     */
    private fun itemAt(index: Int): LazyListItemInfo? =
        visibleItems
            .getOrNull(index - visibleItems.first().index)

    private fun endOffset(item: LazyListItemInfo): Int =
        item.offset + item.size

    fun getDraggedInfo(): DraggedElementInfo? =
        draggedInfo.value

    /**
     * Gives the accumulated offset minus the current slot's laid-out offset, so 250 against a slot
     * at 200 gives a translation of 50.
     */
    val draggedOffset: Float?
        get() =
            getDraggedInfo()?.let {
                val adjacent = itemAt(it.index)
                adjacent?.let { current ->
                    it.offset - current.offset
                }
            }

    val lastVisibleIndex: Int
        get() = visibleItems.lastIndex
}
