package app.login

import android.os.Looper
import android.view.Choreographer
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test helper: composes [content] in a Robolectric activity, reads the texts shown and taps tags. */
class ComposeHost(activityClass: Class<out ComponentActivity> = ComponentActivity::class.java, content: @Composable () -> Unit) {
    val activity: ComponentActivity = Robolectric.buildActivity(activityClass).also { reviveMainUiDispatcher() }.setup().get()
    private val view = ComposeView(activity).also {
        activity.setContentView(it)
        it.setContent(content)
    }

    fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            all += node
            node.children.forEach(::walk)
        }
        walk((view.getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode)
        return all
    }

    fun texts(): List<String> = nodes().flatMap { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

    fun click(tag: String) {
        nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** Runs frames until [done] holds; fails after about five seconds. */
    fun waitUntil(done: () -> Boolean) {
        repeat(250) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        error("timed out; on screen: ${texts()}")
    }
}

/**
 * Compose's main-thread dispatcher (AndroidUiDispatcher.Main, which the window recomposers, their
 * effects and the snapshot applier run on) is made once per process. Robolectric empties the main
 * looper and makes a new choreographer between tests, which drops the dispatch it had posted; thinking
 * it still pending, it posts no other, and nothing but the first composition runs. This binds it to
 * this test's choreographer and posts its dispatch again.
 */
fun reviveMainUiDispatcher() {
    val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    fun Any.set(name: String, value: Any) = javaClass.getDeclaredField(name).run { isAccessible = true; set(this@set, value) }
    val choreographer = Choreographer.getInstance()
    main.set("choreographer", choreographer)
    main.frameClock.set("choreographer", choreographer)
    main.set("scheduledTrampolineDispatch", false)
    main.set("scheduledFrameDispatch", false)
    main.dispatch(EmptyCoroutineContext, Runnable {})
}
