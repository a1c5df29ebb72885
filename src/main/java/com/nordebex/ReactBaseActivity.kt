/*
 * Base activity for screens that host a ReactFragment in fragmentContainer, with the subclass
 * choosing how fragments are swapped. Activity results, new intents and focus changes reach the
 * shared ReactInstanceManager only once it exists and is at least BEFORE_RESUME. Back presses, key
 * events and permission requests go to the visible ReactFragment when there is one. A listener
 * added in onCreate and removed in onDestroy makes this activity the bundle switcher's delegate
 * for each new React context. When the bundle switches, the host is cleared and a fresh React
 * fragment is installed on the UI thread.
 */
package com.nordebex

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.StrictMode
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.facebook.react.ReactApplication
import com.facebook.react.ReactFragment
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.ReactContext
import com.facebook.react.common.LifecycleState
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.zalbetia.mobile.vf.R

abstract class ReactBaseActivity : AppCompatActivity(), DefaultHardwareBackBtnHandler, PermissionAwareActivity, MMBundleSwitcherModule.Delegate {

    /**
     * Holds at most one handler: setBackPressedHandler ignores a new one while one is set, and
     * removal clears it only for the same reference.
     */
    private var backPressedCallback: (() -> Unit)? = null

    private val reactNativeHost: ReactNativeHost
        get() = (application as ReactApplication).reactNativeHost

    private val reactInstanceManager
        get() = reactNativeHost.getReactInstanceManager()

    private fun findReactFragment(): ReactFragment? {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        // Null when the container is empty or holds a non-React fragment such as the Compose one.
        return if (fragment != null && fragment is ReactFragment) fragment else null
    }

    /**
     * Fires for each new React context, including ones built after clearReactHost, so the new
     * bundle switcher module is pointed at this activity again.
     */
    private val reactInstanceListener: ReactInstanceManager.ReactInstanceEventListener = ReactInstanceManager.ReactInstanceEventListener { reactContext: ReactContext ->
        reactContext.getNativeModule(MMBundleSwitcherModule::class.java)?.setDelegate(this)
    }

    private fun isAtLeast(state: LifecycleState): Boolean {
        // hasInstance is checked first so that reading the manager does not build one. By enum
        // order, BEFORE_RESUME and RESUMED pass and BEFORE_CREATE fails.
        return reactNativeHost.hasInstance() && reactInstanceManager.getLifecycleState().ordinal >= state.ordinal
    }

    protected abstract fun replaceFragment(fragment: Fragment)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (isAtLeast(LifecycleState.BEFORE_RESUME)) {
            reactInstanceManager.onActivityResult(this, requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        val visible = findReactFragment()
        // Default handling runs when no React fragment is shown or the fragment reports that it
        // did not handle the press.
        if (visible == null || !visible.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val i = Intent("onConfigurationChanged")
        i.putExtra("newConfig", newConfig)
        // Broadcasts the new Configuration as a parcelable extra under the action
        // "onConfigurationChanged".
        sendBroadcast(i)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The first access to reactInstanceManager can build the manager, so disk reads are
        // allowed for that call and the previous policy is then restored.
        val oldThreadPolicy = StrictMode.allowThreadDiskReads()
        reactInstanceManager.addReactInstanceEventListener(reactInstanceListener)
        StrictMode.setThreadPolicy(oldThreadPolicy)
    }

    override fun onDestroy() {
        super.onDestroy()

        reactInstanceManager.removeReactInstanceEventListener(reactInstanceListener)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = findReactFragment()
        // Short-circuits, so super sees the key only when no React fragment consumed it.
        return (fragment != null && fragment.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (isAtLeast(LifecycleState.BEFORE_RESUME)) {
            reactInstanceManager.onNewIntent(intent)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (isAtLeast(LifecycleState.BEFORE_RESUME)) {
            reactInstanceManager.onWindowFocusChange(hasFocus)
        }
    }

    override fun onBundleSwitched() {
        // The delegate callback may arrive off the main thread, and fragment changes must run on
        // it. Clearing the host first makes the new fragment start an instance that loads the
        // switched bundle.
        runOnUiThread(Runnable {
            clearReactHost()
            replaceFragment(createReactFragment())
        })
    }

    override fun invokeDefaultOnBackPressed() {
        // invoke returns Unit, never null, so the default back handling runs only when no callback
        // is set.
        backPressedCallback?.invoke() ?: super.onBackPressed()
    }

    protected fun clearReactHost() {
        reactNativeHost.clear()
    }

    protected fun createReactFragment(): Fragment {
        // Every call builds a new fragment for the "nordebex" component with Fabric turned off.
        return ReactFragment.Builder().setComponentName("nordebex").setFabricEnabled(false).build()
    }

    fun setBackPressedHandler(callback: () -> Unit) {
        if (backPressedCallback == null) {
            backPressedCallback = callback
        }
    }

    fun removeBackPressedHandler(callback: () -> Unit) {
        if (backPressedCallback == callback) {
            backPressedCallback = null
        }
    }

    override fun requestPermissions(permissions: Array<String>,
        requestCode: Int,
        listener: PermissionListener
    ) {
        // With no React fragment visible, the request is dropped and the listener is never called.
        findReactFragment()?.requestPermissions(permissions, requestCode, listener) ?: return
    }
}
