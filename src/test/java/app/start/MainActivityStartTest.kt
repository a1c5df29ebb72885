package app.start

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import app.auth.AppStateProvider
import com.facebook.react.ReactFragment
import com.nordebex.ComposeFragment
import com.nordebex.core.UiFramework
import com.zalbetia.auth.SignInTestHost
import com.zalbetia.mobile.vf.R
import host.HostedMainApplication
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Issue 7 job 1: MainActivity shows the native UI while the platform-native preference is on (its default), the React fragment while it is off. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedMainApplication::class, shadows = [host.ShadowHermesExecutor::class, host.ShadowJSCExecutor::class])
class MainActivityStartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val signIn = SignInTestHost(3600)

    @After
    fun stop() {
        AppStateProvider.flush()
        signIn.stop()
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    private fun FragmentActivity.shown() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    private fun touch(activity: Activity, flags: Int): Boolean {
        val pointer = MotionEvent.PointerProperties().apply { id = 0 }
        val coords = MotionEvent.PointerCoords().apply { x = activity.window.decorView.width / 2f; y = activity.window.decorView.height / 2f }
        return activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, arrayOf(pointer), arrayOf(coords), 0, 0, 1f, 1f, 0, 0, 0, flags))
    }

    @Test
    fun nativeUiWhilePreferenceOnTheDebugSwitchSwapsInReactWhichTheNextStartShowsAndTheWindowGuards() {
        val controller = launchApp()
        StartScreen(controller) { signIn.completeLogin() }.step("wait Next")
        val activity = controller.get() as FragmentActivity
        assertTrue(activity.shown() is ComposeFragment)

        // Touches from a window that covers this one are dropped. A view over the whole screen
        // counts the touches that reach the content.
        var reached = 0
        activity.addContentView(View(activity).apply { setOnTouchListener { _, _ -> reached++; true } },
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertFalse(touch(activity, MotionEvent.FLAG_WINDOW_IS_OBSCURED))
        assertFalse(touch(activity, MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED))
        assertEquals(0, reached)
        assertTrue(touch(activity, 0))
        assertEquals(1, reached)
        // The window is secure while it has no focus.
        activity.onWindowFocusChanged(false)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        activity.onWindowFocusChanged(true)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)

        // What the debug settings' "Switch to React" stores (DebugSettingsScreen's switch).
        AppStateProvider.appState.debugSettings.setNativeDebugSetting(UiFramework.React)
        repeat(250) {
            if (activity.shown() is ReactFragment) return@repeat
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue(activity.shown().toString(), activity.shown() is ReactFragment)
        // The native part's state is let go with it.
        assertNull(runBlocking { AppStateProvider.sharedFlow.first() })
        controller.pause().stop().destroy()

        // The preference stays off: the next start shows the React fragment.
        val next = launchApp().get() as FragmentActivity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(next.shown() is ReactFragment)
        assertNull(runBlocking { AppStateProvider.sharedFlow.first() })
    }
}
