package app.login

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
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
import com.nordebex.views.TypographyStyle

// The names the root, onboarding, PIN and container screens call, joined to the members and
// pieces that hold them.

/** The user's observers stop with the composition that started them. */
fun AppSession.stop() = detach()

@Composable
fun StyledText(text: String, textStyle: TypographyStyle?, fontWeight: FontWeight? = null, color: Color = Color.Unspecified) =
    StyledText(text, typography = textStyle, fontWeight = fontWeight, color = color)

// Onboarding: the pages finish by setting the session's onboarding status; the user's
// notification status is read and reported when it ends.

fun Session.setListener(status: DisplayState) = updateOnboardingStatus(status)

suspend fun AppSession.completeOnboarding() = refreshNotificationStatus()

/** Off, horizontal drags are taken before the pager sees them; taps still reach the page. */
fun Modifier.swipeEnabled(enabled: Boolean): Modifier = if (enabled) this else pointerInput(Unit) {
    awaitPointerEventScope {
        while (true) {
            awaitPointerEvent(PointerEventPass.Initial).changes.forEach { if (it.positionChange().x != 0f) it.consume() }
        }
    }
}

// PIN: the session's local credentials, PIN check and biometric prompt.

fun Session.settings(): LocalCredentials = localCredentials

fun LocalCredentials.isBiometricLoginEnabled() = isBiometricEnabled()

suspend fun Session.promptBiometricLogin(context: Context, activity: FragmentActivity, title: String, subtitle: String, cancel: String) =
    authenticate(context, activity, title, subtitle, cancel)

fun Session.verifyPin(pin: String): Pair<Boolean, Int> = validateUrl(pin)

suspend fun Session.endSession(failure: SessionFailure) = startLogout(failure)

/** Stores the new PIN, with biometric login on or off. */
fun Session.savePin(pin: String, biometricEnabled: Boolean) = setUserFlag(pin, biometricEnabled)
