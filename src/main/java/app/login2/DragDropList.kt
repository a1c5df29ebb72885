/*
 * Renders a reorderable lazy column in which a long press starts a drag, the row follows the
 * pointer, and hovering over another row asks the caller's onMove to reorder the data. A single
 * remembered DragState is shared by the gesture handler on the column and by every row, which read
 * it to choose their translation, elevation and z-order.
 */
package app.login2

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import app.auth.StringResource
import app.login.resolveStringComposable
import com.zalbetia.mobile.vf.R
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress

@Composable
public fun <T : Any> dragDropList(
    items: List<T>,
    onMove: (Int, Int) -> Int,
    modifier: Modifier = Modifier,
    key: (T) -> Any = { it },
    itemSpacing: Dp = 8.dp,
    animationSpec: AnimationSpec<Float> = positionSpec,
    itemContent: @Composable (T) -> Unit
) {
    // DragState is remembered once, so rememberUpdatedState lets it call the latest onMove passed
    // on later recompositions.
    val dragState =
        rememberDragState(
            onMove = rememberUpdatedState(onMove)
        )
    // The handler sits on the column itself, so pointer positions share a coordinate space with
    // the item offsets in its layout info.
    val dragModifier = modifier.dragHandler(dragState)

    LazyColumn(
        modifier = dragModifier,
        state = dragState.lazyListState
    ) {
        // Keys default to the items themselves, so each item must then be distinct, since
        // LazyColumn rejects equal keys; keying also makes each row's animation state travel with
        // its item when reordered.
        items(
            count = items.size,
            key = { index -> key(items[index]) }
        ) { index ->
            val item = items[index]

            draggableItem(
                index = index,
                state = dragState,
                itemSpacing = itemSpacing,
                animationSpec = animationSpec
            ) {
                itemContent(item)
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun LazyItemScope.draggableItem(
    index: Int,
    state: DragState,
    itemSpacing: Dp,
    animationSpec: AnimationSpec<Float>,
    content: @Composable () -> Unit
) {
    val draggableInfo =
        state.getDraggedInfo().takeIf { index == it?.index }
    val offsetTarget = state.draggedOffset.takeIf { draggableInfo != null }
    val currentOffset by
        animateFloatAsState(
            targetValue = offsetTarget ?: 0f,
            animationSpec = animationSpec
        )
    // The dragged item follows the pointer directly, the others animate back
    val offset = offsetTarget ?: currentOffset
    // Animates from 0 to itemSpacing while the row is dragged. Its raw value serves as both
    // elevation and z-index, so with the default of 8.dp the dragged row draws at zIndex 8, above
    // rows at 0.
    val computedItemSpacing by
        animateDpAsState(
            targetValue = if (draggableInfo != null) itemSpacing else 0.dp
        )

    // Resolved here during composition, because the semantics block below is not a composable
    // scope.
    val dragHandleDescription = StringResource(R.string.reorder).resolveStringComposable()

    val translatedModifier =
        Modifier
            .graphicsLayer {
                // The first item is not moved up and the last one is not moved down
                val isEnd = index == 0 && offset < 0 || index == state.lazyListState.layoutInfo.totalItemsCount - 1 && offset > 0
                if (!isEnd) {
                    if (state.vertical)
                        translationY = offset
                    else
                        translationX = offset
                }
            }
            .semantics(mergeDescendants = false) {
                onLongClick(
                    label = dragHandleDescription,
                    action = { false }
                )
            }
            .then(
                if (draggableInfo == null) {
                    // Rows not being dragged animate into their new slots when onMove reorders the
                    // data. The dragged row skips this because its position already comes from the
                    // translation.
                    Modifier.animateItemPlacement()
                } else {
                    Modifier
                }
            )
            .zIndex(computedItemSpacing.value)

    Surface(
        modifier = translatedModifier,
        elevation = computedItemSpacing
    ) {
        content()
    }
}

/**
 * The 1f threshold ends the spring once the row is within one pixel of its target.
 */
private val positionSpec = spring<Float>(
    stiffness = 400f,
    visibilityThreshold = 1f
)

private fun Modifier.dragHandler(
    state: DragState
): Modifier =
    this.pointerInput(key1 = Unit) {
        // Both cancel and end clear the drag info, which springs the row back to zero offset.
        detectDragGesturesAfterLongPress(
            onDragStart = { offset ->
                state.onDragStart(offset)
            },
            onDragCancel = {
                state.clearDragged()
            },
            onDragEnd = {
                state.clearDragged()
            },
            onDrag = { change, offset ->
                state.onDragChange(change, offset)
            }
        )
    }

@Composable
private fun rememberDragState(
    lazyListState: LazyListState = rememberLazyListState(),
    vertical: Boolean = true,
    onMove: State<(Int, Int) -> Int>
): DragState {
    // remember has no keys, so the lazyListState and vertical captured on first composition are
    // kept; only onMove changes, through its State.
    return remember {
        DragState(
            lazyListState = lazyListState,
            vertical = vertical,
            onMove = onMove
        )
    }
}
