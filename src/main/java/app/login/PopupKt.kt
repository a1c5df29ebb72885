/*
 * Shows a short message in a non-focusable popup anchored to a layout, and computes the window
 * point to anchor it to. calculatePopupPosition turns an anchor's LayoutCoordinates into an
 * IntOffset at its horizontal center, on its top or bottom edge. showMessagePopup hands that
 * offset and the alignment to AnchorPositionProvider and renders the message inside surfaceBox.
 */
package app.login

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.compose.ui.window.SecureFlagPolicy
import com.nordebex.views.VerticalPosition
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalWindowInfo

@Composable
fun showMessagePopup(
  popupAlignment: VerticalPosition,
  onDismiss: () -> Unit,
  offset: IntOffset,
  message: String,
) {
  // 8 dp converted to whole pixels for the current density (for example, 24 px at density 3).
  val paddingPx = with(LocalDensity.current) { 8.dp.roundToPx() }
  // The keys are offset and alignment only, so a change in density alone keeps the old padding.
  val popupPositionProvider =
    remember(offset, popupAlignment) { AnchorPositionProvider(offset, popupAlignment, paddingPx) }
  // The secure flag is off while the window has focus and on once it loses focus.
  val secureFlag =
    if (LocalWindowInfo.current.isWindowFocused) SecureFlagPolicy.SecureOff else SecureFlagPolicy.SecureOn
  Popup(
    popupPositionProvider = popupPositionProvider,
    onDismissRequest = onDismiss,
    properties =
    PopupProperties(
      focusable = false,
      securePolicy = secureFlag
    ),
  ) {
    surfaceBox(
      alignment = popupAlignment,
      color = MaterialTheme.colors.primary,
      cornerRadius = 20.dp,
      elevation = 8.dp,
      offset = DpOffset(20.dp, 10.dp),
      modifier = Modifier
        .widthIn(max = 300.dp),
      xOffsetPx = popupPositionProvider.popupOffset
    ) {
      StyledText(
        message,
        color = MaterialTheme.colors.onPrimary,
        textAlign = TextAlign.Center,
      )
    }
  }
}

fun calculatePopupPosition(coords: LayoutCoordinates, orientation: VerticalPosition): IntOffset {
  val popupOffsetWidth = coords.size.width / 2
  val topLeftInWindow = coords.positionInWindow()

  // Center the popup horizontally on the anchor layout.
  val windowOffset =
    topLeftInWindow.copy(
      x = topLeftInWindow.x + popupOffsetWidth,
    )
  // Top keeps the anchor's top edge. Bottom adds the anchor's height, so a top y of 400 and a
  // height of 50 give 450.
  val changeInOffset = when (orientation) {
    VerticalPosition.Top -> windowOffset
    // Add in the height of the anchor layout to position the popup below it.
    VerticalPosition.Bottom -> windowOffset.copy(y = windowOffset.y + coords.size.height)
  }

  return IntOffset(changeInOffset.x.roundToInt(), changeInOffset.y.roundToInt())
}
