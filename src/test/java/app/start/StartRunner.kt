package app.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.zalbetia.auth.SignInTestHost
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

/**
 * The start: `mvn -q test -Dtest=StartRunner -Dsteps=start/example.steps`. The host's part is done
 * before the app's onCreate (HostedMainApplication; the browser through the sign-in stand-in); then the launcher activity of
 * the manifest is started as a user's tap would, and the steps file is carried out. After each step
 * the texts on screen are printed and the screen is written to target/start/NN.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedMainApplication::class, shadows = [host.ShadowHermesExecutor::class])
class StartRunner {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val signIn = SignInTestHost(3600)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val screen = StartScreen(Robolectric.buildActivity(type, launch).setup()) { signIn.completeLogin() }
        val out = File("target/start").apply { mkdirs() }
        screen.report(File(out, "00.png"), "start")
        File(System.getProperty("steps") ?: "start/example.steps").readLines()
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEachIndexed { i, step ->
                screen.step(step)
                screen.report(File(out, "%02d.png".format(i + 1)), step)
            }
        signIn.stop()
    }
}

/**
 * Steps: `tap TEXT`, `tap #TAG`, `type #TAG TEXT` (or `type LABEL = TEXT`), `back`, `open URL`,
 * `wait TEXT`. A browser page the app opens for sign-in is answered by [browser].
 */
class StartScreen(private val controller: ActivityController<out Activity>, private val browser: () -> Unit) {
    private val activity get() = controller.get()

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
            "wait" -> Unit
            else -> error("unknown step: $line")
        }
        settle(if (verb == "wait") arg else null)
    }

    /** Runs the main looper (and the browser step of a sign-in) until [text] shows, or a while. */
    private fun settle(text: String?) {
        repeat(if (text == null) 25 else 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            val next = shadowOf(activity.application).peekNextStartedActivity()
            if (next?.component?.className == AuthorizationManagementActivity::class.java.name) browser()
            if (text != null && texts().any { it.contains(text) }) return
            Thread.sleep(20)
        }
        check(text == null) { "timed out waiting for \"$text\"; on screen: ${texts()}" }
    }

    fun report(png: File, step: String) {
        println("== $step\n" + texts().joinToString("\n") { "  $it" })
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun views(view: View = activity.window.decorView): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun nodes(): List<SemanticsNode> = views().filterIsInstance<RootForTest>().flatMap { root ->
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::walk)
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
    }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun texts(): List<String> =
        views().filterIsInstance<TextView>().map { it.text.toString() } + nodes().flatMap { it.texts() }

    /** The node tagged `#TAG`, or the innermost one showing TEXT, or the nearest actionable parent. */
    private fun node(target: String): SemanticsNode {
        val found = nodes().lastOrNull {
            if (target.startsWith("#")) it.config.getOrNull(SemanticsProperties.TestTag) == target.drop(1)
            else it.texts().contains(target)
        } ?: error("\"$target\" is not on screen: ${texts()}")
        return generateSequence(found) { it.parent }.firstOrNull {
            SemanticsActions.OnClick in it.config || SemanticsActions.SetText in it.config
        } ?: found
    }

    private fun Activity.onBackPressedDispatcherCompat() {
        (this as? androidx.activity.ComponentActivity)?.onBackPressedDispatcher?.onBackPressed() ?: onBackPressed()
    }
}
