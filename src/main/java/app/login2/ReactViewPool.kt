/*
 * Creates one ScreenDelegateRegistry for the current activity and exposes it to descendants
 * through LocalReactViewPool. Everything it holds is unmounted when the provider leaves
 * composition.
 */
package app.login2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import com.nordebex.react.ScreenDelegateRegistry

/**
 * Reading this without a ReactViewPoolProvider ancestor throws.
 */
private val reactViewPoolLocal =
    staticCompositionLocalOf<ScreenDelegateRegistry> { error("React View Pool not provided") }

val LocalReactViewPool: ProvidableCompositionLocal<ScreenDelegateRegistry>
    get() = reactViewPoolLocal

@Composable
fun ReactViewPoolProvider(content: @Composable () -> Unit) {
    val activity = LocalActivity.current
    // Kept across recompositions, so a later activity value is ignored.
    val registry = remember { ScreenDelegateRegistry(activity) }
    DisposableEffect(Unit) {
        onDispose { registry.unmountAll() }
    }
    CompositionLocalProvider(reactViewPoolLocal provides registry, content = content)
}
