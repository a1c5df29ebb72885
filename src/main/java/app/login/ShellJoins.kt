package app.login

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.fragment.app.FragmentActivity
import app.auth.LocalCredentials
import app.auth.Session
import com.nordebex.core.DisplayState
import com.nordebex.core.SessionFailure
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import app.auth.AppSession
import app.auth.Downloader
import app.auth.EntitlementSource
import app.auth.ScreenHost
import app.auth.ObservableSession
import app.auth.UserFlows
import com.nordebex.theme.ColorCategories
import com.nordebex.theme.ThemeConfig
import com.nordebex.views.TypographyStyle
import kotlin.math.abs

// The names the root, onboarding, PIN and container screens call, joined to the members and
// pieces that hold them.

/**
 * Leaving the tab that shows the messages stops the unseen-message polling and starts it again, so
 * the count is fetched at once and stays polled.
 */
fun AppSession.restartPolling() {
    detach()
    attach()
}

// Onboarding: the pages finish by setting the session's onboarding status; the user's
// notification status is read and reported when it ends.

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

// The root: the app state's screens, the status bar colour, the retry.

/** Retry after a failed restore: the state is reset and restored again. */
fun ScreenHost.resetAndRefresh() {
    reset()
    refresh()
}
