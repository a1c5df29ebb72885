package app.util

import app.auth.LifecycleListener
import j0.d1_2

/**
 * b forwards to onPause, c forwards to onResume, and a does nothing.
 */
interface ScreenLifecycle : LifecycleListener, d1_2 {
  override fun a() {
    // no op
  }

  override fun b() {
    onPause()
  }

  override fun c() {
    onResume()
  }
}
