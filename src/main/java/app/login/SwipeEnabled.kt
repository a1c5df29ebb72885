package app.login

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.abs

/**
 * Off, horizontal drags past the touch slop are taken before the pager sees them; taps, with a
 * finger's small drift, still reach the page.
 */
fun Modifier.swipeEnabled(enabled: Boolean): Modifier = if (enabled) this else pointerInput(Unit) {
    awaitPointerEventScope {
        var drag = 0f
        while (true) {
            awaitPointerEvent(PointerEventPass.Initial).changes.forEach {
                if (it.changedToDownIgnoreConsumed()) drag = 0f
                drag += it.positionChange().x
                if (abs(drag) >= viewConfiguration.touchSlop) it.consume()
            }
        }
    }
}
