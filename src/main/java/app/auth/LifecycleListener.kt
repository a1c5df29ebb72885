/*
 * Declares a pair of callbacks, onResume and onPause, for implementers to receive.
 */
package app.auth

interface LifecycleListener {
    fun onResume()

    fun onPause()
}
