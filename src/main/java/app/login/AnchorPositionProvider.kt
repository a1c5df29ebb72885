package app.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider
import com.nordebex.views.VerticalPosition

/**
 * Places a popup centred on [anchor] (a window position), above it for Top and below it for
 * Bottom, kept [paddingPx] inside the window. [popupOffset] is how far the anchor lies from the
 * popup's centre, so the popup's tail can point at it.
 */
class AnchorPositionProvider(
    private val anchor: IntOffset,
    private val alignment: VerticalPosition,
    private val paddingPx: Int,
) : PopupPositionProvider {
    var popupOffset by mutableFloatStateOf(0f)
        private set

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val maxX = (windowSize.width - popupContentSize.width - paddingPx).coerceAtLeast(paddingPx)
        val x = (anchor.x - popupContentSize.width / 2).coerceIn(paddingPx, maxX)
        val y = when (alignment) {
            VerticalPosition.Top -> anchor.y - popupContentSize.height
            VerticalPosition.Bottom -> anchor.y
        }
        popupOffset = (anchor.x - (x + popupContentSize.width / 2)).toFloat()
        return IntOffset(x, y)
    }
}

/** The callout's surface: its tail [offset] in size (width, height), moved [xOffsetPx] from the centre. */
@Composable
internal fun surfaceBox(
    alignment: VerticalPosition,
    color: Color,
    cornerRadius: Dp,
    elevation: Dp,
    offset: DpOffset,
    modifier: Modifier = Modifier,
    xOffsetPx: Float,
    content: @Composable () -> Unit,
) = surfaceBox(alignment, color, cornerRadius, elevation, DpSize(offset.x, offset.y), modifier,
    with(LocalDensity.current) { DpOffset(xOffsetPx.toDp(), 0.dp) }, content)
