package app.start

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.nordebex.ComposeFragment
import com.zalbetia.auth.SignInTestHost
import com.zalbetia.mobile.vf.R
import host.HostedMainApplication
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Issue 7 job 1: with the platform-native preference on (its default), MainActivity shows the native UI. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedMainApplication::class, shadows = [host.ShadowHermesExecutor::class])
class MainActivityStartTest {
    @Test
    fun nativeUiWhilePreferenceOn() {
        val app = RuntimeEnvironment.getApplication()
        val signIn = SignInTestHost(3600)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, launch).setup()
        val screen = StartScreen(controller) { signIn.completeLogin() }
        screen.step("wait Next")
        val activity = controller.get() as FragmentActivity
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is ComposeFragment)
    }
}
