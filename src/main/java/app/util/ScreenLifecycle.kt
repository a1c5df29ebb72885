package app.util

import app.auth.LifecycleListener
import androidx.compose.runtime.RememberObserver

/**
 * onForgotten forwards to onPause, onRemembered forwards to onResume, and onAbandoned does
 * nothing.
 */
interface ScreenLifecycle : LifecycleListener, RememberObserver {
  override fun onAbandoned() {
    // no op
  }

  override fun onForgotten() {
    onPause()
  }

  override fun onRemembered() {
    onResume()
  }
}
