package app.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import android.webkit.WebView
import app.auth.CompanyHosts
import com.zalbetia.notifications.PushMessagingService
import java.io.File
import java.time.Duration
import host.HostedMainApplication
import net.openid.appauth.AuthorizationManagementActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/**
 * The start: `mvn -q test -Dtest=StartRunner -Dsteps=start/example.steps`. The host's part is done
 * before the app's onCreate (HostedMainApplication; the browser through the sign-in stand-in); then the launcher activity of
 * the manifest is started as a user's tap would, and the steps file is carried out. After each step
 * the texts on screen are printed and the screen is written to target/start/NN.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApplication::class, shadows = [host.ShadowHermesExecutor::class], qualifiers = "w360dp-h760dp")
class StartRunner {
    @Test
    fun start() {
        // Frames come at the display's interval, as on a device (a frame that asks for the next one,
        // as a popup's position polling does, would otherwise run at once and hold up the clock).
        ShadowChoreographer.setPaused(true)
        val screen = StartScreen(launchApp()) { CompanyHosts.completeBrowserStep { true } }
        val out = File("target/start").apply { mkdirs() }
        screen.report(File(out, "00.png"), "start")
        File(System.getProperty("steps") ?: "start/example.steps").readLines()
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEachIndexed { i, step ->
                screen.step(step)
                screen.report(File(out, "%02d.png".format(i + 1)), step)
            }
    }
}

/** The manifest's launcher activity, started as a user's tap starts it. */
fun launchApp(): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(launch.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, launch).setup()
}

/**
 * The device's network, set up before the app's onCreate builds its HTTP client: the company "demo"
 * has its server (the sign-in and backend stand-ins) at demo.api.zalbetia.com; other names don't resolve.
 * Animations are off, as in the developer options (a spinner's frames would keep the looper running).
 */
class StartApplication : HostedMainApplication() {
    override fun onCreate() {
        Settings.Global.putFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // A company whose configuration gives its users the app (Voices) access, and asks for the PIN
        // again after 2 s away.
        CompanyHosts.serve("demo.api.zalbetia.com").apply {
            mobileConfig["isVoices2Enabled"] = true
            mobileApps.getValue("mm3").revalidationTimeout = 2
        }
        CompanyHosts.installBrowser()
        super.onCreate()
        // Firebase hands the device's push token to the manifest's messaging service.
        Robolectric.buildService(PushMessagingService::class.java).create().get()
            .handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "start-device-token"))
    }
}

/**
 * Steps: `tap TEXT`, `tap #TAG`, `type #TAG TEXT` (or `type LABEL = TEXT`), `back`, `open URL`,
 * `swipe left|right|up|down`, `allow`, `away SECONDS`, `wait TEXT`. A browser page the app opens for
 * sign-in is answered by [browser].
 */
class StartScreen(private val controller: ActivityController<out Activity>, private val browser: () -> Unit) {
    private val activity get() = controller.get()
    private val loaded = mutableSetOf<WebView>()
    /** The links handed to the browser since the last report. */
    private val browsed = mutableListOf<String>()

    fun step(line: String) {
        val verb = line.substringBefore(' ')
        val arg = line.substringAfter(' ', "")
        when (verb) {
            "tap" -> node(arg).config[SemanticsActions.OnClick].action!!.invoke()
            "type" -> {
                val (target, text) = if (arg.startsWith("#")) arg.substringBefore(' ') to arg.substringAfter(' ', "")
                else arg.substringBefore(" = ") to arg.substringAfter(" = ")
                node(target).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
            }
            "back" -> activity.onBackPressedDispatcherCompat()
            "open" -> controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(arg)))
            "swipe" -> swipe(when (arg) { "left" -> 1 to 0; "right" -> -1 to 0; "up" -> 0 to 1; "down" -> 0 to -1; else -> error("unknown step: $line") })
            // The system's permission dialog, answered Allow.
            "allow" -> shadowOf(activity).lastRequestedPermission!!.run {
                shadowOf(activity.application).grantPermissions(*requestedPermissions)
                activity.onRequestPermissionsResult(requestCode, requestedPermissions, IntArray(requestedPermissions.size))
            }
            // The app in the background (another app in front) for SECONDS, then back.
            "away" -> {
                controller.pause().stop()
                repeat(arg.toInt() * 50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
                controller.restart().resume()
            }
            "wait" -> Unit
            else -> error("unknown step: $line")
        }
        settle(if (verb == "wait") arg else null)
    }

    /** Runs the main looper (and the browser step of a sign-in) until [text] shows, or a while. */
    private fun settle(text: String?) {
        repeat(if (text == null) 25 else 1500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            frame()
            // The web engine's part: a page given inline (the terms) finishes loading.
            views().filterIsInstance<WebView>().filter { loaded.add(it) && shadowOf(it).lastLoadDataWithBaseURL != null }
                .forEach { shadowOf(it).performSuccessfulPageLoadClientCallbacks() }
            val next = shadowOf(activity.application).peekNextStartedActivity()
            if (next?.component?.className == AuthorizationManagementActivity::class.java.name) browser()
            else if (next?.action == Intent.ACTION_VIEW) browsed += shadowOf(activity.application).nextStartedActivity.dataString!!
            if (text != null && texts().any { it.contains(text) }) return
            Thread.sleep(20)
        }
        check(text == null) { "timed out waiting for \"$text\"; on screen: ${texts()}" }
    }

    fun report(png: File, step: String) {
        println("== $step\n" + texts().joinToString("\n") { "  $it" })
        browsed.clear()
        png.outputStream().use { frame().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Draws the screen as the display does each frame: the activity's window and the dialogs and
     * popups over it. (Under Robolectric nothing else draws, and a view that hasn't drawn since it
     * was last invalidated asks for no new frame.)
     */
    private fun frame(): Bitmap {
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width.coerceAtLeast(1), screen.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows().forEach { window ->
            val at = IntArray(2).also(window::getLocationOnScreen)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }

    /** The activity's window and the windows over it (the host's browser-step activities aside). */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> = Class.forName("android.view.WindowManagerGlobal").let { global ->
        global.getMethod("getWindowViews").invoke(global.getMethod("getInstance").invoke(null)) as List<View>
    }.filter { it == activity.window.decorView || (it.layoutParams as WindowManager.LayoutParams).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION }

    private fun views(): List<View> = windows().flatMap { views(it) }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The nodes on screen: a closed drawer's, laid out beside the window, are not. */
    private fun nodes(): List<SemanticsNode> = views().filterIsInstance<RootForTest>().flatMap { root ->
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        val window = (root as View).rootView.run { Rect(0f, 0f, width.toFloat(), height.toFloat()) }
        walk(root.semanticsOwner.unmergedRootSemanticsNode).filter { it.boundsInWindow.overlaps(window) }
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** The texts on screen, the address of each web page shown, and the links handed to the browser. */
    fun texts(): List<String> =
        views().filterIsInstance<TextView>().map { it.text.toString() } + nodes().flatMap { it.texts() } +
            views().filterIsInstance<WebView>().mapNotNull { shadowOf(it).lastLoadedUrl?.let { url -> "[page $url]" } } +
            browsed.map { "[browser $it]" }

    /** The node tagged `#TAG`, or the innermost one showing TEXT, or the nearest actionable parent. */
    private fun node(target: String): SemanticsNode {
        val found = nodes().lastOrNull {
            if (target.startsWith("#")) it.config.getOrNull(SemanticsProperties.TestTag) == target.drop(1)
            else it.texts().contains(target)
        } ?: error("\"$target\" is not on screen: ${texts()}")
        val around = generateSequence(found) { it.parent }
        return around.firstOrNull { SemanticsActions.OnClick in it.config || SemanticsActions.SetText in it.config }
            // A row whose only control is a switch: the switch.
            ?: around.firstNotNullOfOrNull { row -> row.children.singleOrNull { SemanticsProperties.ToggleableState in it.config } }
            ?: found
    }

    /** A finger's swipe across the middle of the screen: towards the left (1, 0), the right (-1, 0), the top (0, 1) or the bottom (0, -1). */
    private fun swipe(direction: Pair<Int, Int>) {
        val view = activity.window.decorView
        val start = SystemClock.uptimeMillis()
        fun at(size: Int, towards: Int, step: Int) = size * (0.5f + towards * (0.4f - step * 0.08f))
        fun send(action: Int, step: Int) = view.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 16L, action,
            at(view.width, direction.first, step), at(view.height, direction.second, step), 0))
        send(MotionEvent.ACTION_DOWN, 0)
        (1..10).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, 10)
    }

    private fun Activity.onBackPressedDispatcherCompat() {
        (this as? androidx.activity.ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: onBackPressed()
    }
}
