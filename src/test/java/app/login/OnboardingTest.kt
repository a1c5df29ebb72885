package app.login

import android.Manifest
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.theme.AppTheme
import com.nordebex.core.DisplayState
import com.zalbetia.mobile.vf.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Taps the button around the node tagged [tag]. */
internal fun ComposeHost.tap(tag: String) {
    var node: SemanticsNode? = nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
    while (node!!.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

/** Issue 7 job 3: the onboarding pager as the signed-in container shows it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val fixture = NavFixture()

    @After
    fun stop() = fixture.stop()

    private fun ComposeHost.shows(id: Int) = fixture.app.getString(id).let { text -> waitUntil { text in texts() } }

    private val ComposeHost.screen: View get() = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)

    /** A finger: down at the first point, moving through the others, up at the last. */
    private fun ComposeHost.finger(points: List<Offset>) {
        val start = SystemClock.uptimeMillis()
        fun send(action: Int, step: Int) =
            screen.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 16L, action, points[step].x, points[step].y, 0))
        send(MotionEvent.ACTION_DOWN, 0)
        (1..points.lastIndex).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, points.lastIndex)
        idle()
    }

    /** A finger's swipe from right to left across the screen. */
    private fun ComposeHost.swipeLeft() = finger((0..10).map { Offset(screen.width * (0.9f - it * 0.08f), screen.height / 2f) })

    /** A finger's tap on the node tagged [tag], drifting a pixel sideways as fingers do. */
    private fun ComposeHost.fingerTap(tag: String) =
        nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }.boundsInRoot.center.let { finger(listOf(it, it + Offset(1f, 0f))) }

    @Test
    fun pagesInOrderBeginSkipAndTheLastPageAsksForNotificationsThenFinishes() {
        with(fixture) {
            val host = ComposeHost { AppTheme { showOnboardingPage(session, user) } }
            host.shows(R.string.onboarding_intro_title)
            host.tap("fr:button:begin")
            host.shows(R.string.onboarding_1_title)
            host.swipeLeft()
            host.shows(R.string.onboarding_2_title)
            host.swipeLeft()
            host.shows(R.string.onboarding_3_title)
            host.swipeLeft()
            host.shows(R.string.onboarding_4_title)
            // Swiping is off on the last page: it is left only through its buttons.
            host.swipeLeft()
            host.swipeLeft()
            assertTrue(app.getString(R.string.onboarding_4_title) in host.texts())
            assertEquals(DisplayState.NotDisplayed, session.onboardStatus)

            host.tap("fr:button:notifyMe")
            val request = shadowOf(host.activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            host.waitUntil { session.onboardStatus == DisplayState.Finished }
            // The user's notification status reaches the server.
            host.waitUntil { backend.received.any { it.operationName == "UpdateMobileApp" } }
        }
    }

    @Test
    fun skipLandsOnTheNotificationPageWhoseNotNowFinishesWithoutAsking() {
        with(fixture) {
            val host = ComposeHost { AppTheme { showOnboardingPage(session, user) } }
            host.shows(R.string.onboarding_intro_title)
            host.tap("fr:button:skip")
            host.shows(R.string.onboarding_4_title)
            // Swiping is off on this page, and a finger's tap still reaches its buttons.
            host.fingerTap("fr:button:notNow")
            host.waitUntil { session.onboardStatus == DisplayState.Finished }
            // Finishing still reports the user's notification status to the server.
            host.waitUntil { backend.received.any { it.operationName == "UpdateMobileApp" } }
            assertEquals(null, shadowOf(host.activity).lastRequestedPermission)
        }
    }
}
