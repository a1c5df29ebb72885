/*
 * Hosts React Native root views inside Compose. ReactScreenView takes a delegate from the pooled
 * registry and refreshes its props, while ReactActivityScreen builds its own delegate and unmounts
 * it when it leaves composition. Both render through ReactViewLayout. ReactViewLayout pairs host
 * resume and pause with the RESUMED state, routes back presses and dev-menu keys to the delegate,
 * and attaches its root view. bundlesEqual lets a props update be skipped when nothing changed.
 */
package app.login

import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import app.login2.LocalActivity
import app.login2.LoadingIndicator
import app.login2.LocalReactViewPool
import app.logging.AppLogger
import app.util.lifecycleEffect
import com.facebook.react.ReactDelegate
import com.facebook.react.ReactRootView
import com.nordebex.ReactBaseActivity
import com.nordebex.react.Screen
import com.nordebex.react.createReactDelegate
import com.nordebex.react.createScreenProps
import com.nordebex.react.unmountDelegate
import kotlinx.coroutines.awaitCancellation

@Composable
private fun BackHandlerEffect(delegate: ReactDelegate) {
	// Keep the latest delegate for the back callback
	val latestDelegate = rememberUpdatedState(delegate)
	// Create the callback only once
	val callback = remember { ReactBackCallback(latestDelegate) }
	// Fails fast when no dispatcher owner or no ReactBaseActivity is provided, rather than
	// silently losing back handling.
	val onBackDispatcher =
		LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
			?: error("No OnBackPressedDispatcherOwner was provided via LocalOnBackPressedDispatcherOwner")
	val activity = LocalActivity.current as? ReactBaseActivity
		?: error("LocalActivity.current is not a subclass of BundleSwitchingActivity")
	val owner = LocalLifecycleOwner.current

	DisposableEffect(owner, onBackDispatcher) {
		// Add callback to the backDispatcher
		onBackDispatcher.addCallback(owner, callback)
		// Hands control back: once our callback is off, the re-dispatched press reaches the next
		// enabled callback or fallback the dispatcher has.
		val disableBackCallback = {
			// Disable our callback
			callback.isEnabled = false
			// Run onBackPressed one final time
			onBackDispatcher.onBackPressed()
		}
		activity.setBackPressedHandler(disableBackCallback)

		// Unregisters both the activity handler and the callback, so a later composition can
		// register fresh ones without duplicates.
		onDispose {
			activity.removeBackPressedHandler(disableBackCallback)
			callback.remove()
		}
	}
}

@Composable
fun ReactScreenView(screen: Screen, bundle: Bundle = Bundle.EMPTY) {
	val delegateRegistry = LocalReactViewPool.current
	// remember keeps the delegate built from the first bundle; later bundle changes reach the view
	// only through the props update below.
	val delegate = remember { delegateRegistry.getOrCreateDelegate(screen, bundle) }

	ReactViewLayout(delegate) { view: ReactRootView ->
		// Update props if they differ from the current ones
		val currentProps = view.appProperties
		val newProps = createScreenProps(screen, bundle)
		// Null current props are left alone, and equal bundles skip the reassignment. For example,
		// two bundles that both hold only activeRoleId "r1" are equal.
		if (currentProps != null && !currentProps.bundlesEqual(newProps)) {
			view.appProperties = newProps
		}
	}
}

@Composable
private fun ReactViewLayout(delegate: ReactDelegate, onRootView: (ReactRootView) -> Unit = {}) {
	lifecycleEffect(acceptedState = Lifecycle.State.RESUMED) {
		delegate.onHostResume()
		// Suspends until the coroutine is cancelled; the finally block pairs each onHostResume
		// with exactly one onHostPause.
		try {
			awaitCancellation()
		} finally {
			delegate.onHostPause()
		}
	}

	BackHandlerEffect(delegate)

	// Container that forwards key events to the React delegate
	Box(
		modifier = Modifier
			// Forward dev menu / reload keys to RN
			.onKeyEvent { event ->
				event.type == KeyEventType.KeyDown && delegate.shouldShowDevMenuOrReload(event.key.nativeKeyCode, event.nativeKeyEvent)
			}
	) {
		LoadingIndicator(modifier = Modifier.fillMaxWidth())

		// Create the RN view with correct parent
		AndroidView(
			factory = {
				val rootView = delegate.reactRootView
				if (rootView == null) {
					delegate.loadApp()
				} else {
					rootView.parent?.also {
						AppLogger.logWarning("React view still attached to parent")
						(it as? ViewGroup)?.removeView(rootView)
					}
				}
				delegate.reactRootView.apply {
					layoutParams = android.view.ViewGroup.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT
					)
				}
			},
			update = onRootView
		)

	}

}

@Composable
fun ReactActivityScreen(screen: Screen, bundle: Bundle = Bundle.EMPTY) {
	val activity = LocalActivity.current
	// Unlike in ReactScreenView, this delegate belongs to this screen alone, so it is unmounted on
	// dispose rather than kept for reuse.
	val delegate = remember { createReactDelegate(activity, createScreenProps(screen, bundle)) }

	DisposableEffect(Unit) {
		onDispose {
			delegate.unmountDelegate()
		}
	}

	ReactViewLayout(delegate)
}

/**
 * Compares two Bundles for equality.
 * Handles nested Bundles by comparing them recursively.
 */
fun Bundle.bundlesEqual(other: Bundle): Boolean {
	// Matching sizes let the loop check keys in one direction only; for example, {a} against {a,
	// b} fails here.
	if (this.size() != other.size()) return false

	return this.keySet().all { key ->
		when {
			!other.containsKey(key) -> false
			else -> {
				val thisValue = @Suppress("DEPRECATION") this.get(key)
				val otherValue = @Suppress("DEPRECATION") other.get(key)
				when {
					// Nested bundles are compared recursively; all other values use ==, so arrays
					// compare by identity.
					thisValue is Bundle && otherValue is Bundle -> thisValue.bundlesEqual(otherValue)
					else -> thisValue == otherValue
				}
			}
		}
	}
}
