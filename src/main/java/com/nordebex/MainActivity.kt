/*
 * Hosts either a React fragment or a native Compose fragment in the same container, and switches
 * between them on a preference flow. That flow is read only for the Reporting product type; every
 * other type gets a constant false and so stays on React. The activity also drops touches that
 * arrive while another window covers it and sets FLAG_SECURE while unfocused. On a fresh launch
 * and on every new intent, it sends an extracted id to IdP login and any other intent to the
 * general handler.
 */
package com.nordebex

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.auth.AppStateProvider
import app.auth.PreferenceStore
import app.auth.AppConfig
import app.login2.handleIntent
import app.login2.startIdpLogin
import app.util.extractAnyId
import com.zalbetia.digital.mobilesdk.ZalbetiaDigital
import com.zalbetia.mobile.vf.R
import com.nordebex.core.ProductType
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MainActivity : ReactBaseActivity() {

    companion object {
        // Touches delivered while another window covers this one are dropped
        private val windowFlagMask = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED or MotionEvent.FLAG_WINDOW_IS_OBSCURED
        } else {
            MotionEvent.FLAG_WINDOW_IS_OBSCURED
        }
    }

    /**
     * Enabling clears the React host before app state is pushed and Compose is shown. Disabling
     * shows the React fragment first and only then flushes AppStateProvider.
     */
    private fun applyPreference(enabled: Boolean) {
        if (enabled) {
            clearReactHost()
            AppStateProvider.push(this)
            this.showNativeFragment()
        } else {
            this.showReactFragment()
            this.resetPreferences()
        }
    }

    private fun observePlatformNativePreference() {
        // For a non-Reporting type the flow emits false once, so the React fragment is shown on
        // the first resume and never replaced here.
        val flow = if (AppConfig.shared.storage.env.jsAppType == ProductType.Reporting)
          PreferenceStore.getSharedInstance().getPlatformNativeEnabledFlow()
        else
          flowOf(false)
        // Values are collected only while RESUMED, restarting on each resume. distinctUntilChanged
        // sits after that restart, so a resume that re-reads the same value does not rebuild the
        // fragment.
        flow.flowWithLifecycle(this@MainActivity.lifecycle, Lifecycle.State.RESUMED)
          .distinctUntilChanged()
          .onEach { enabled -> applyPreference(enabled) }
          .launchIn(this@MainActivity.lifecycleScope)
    }

    private fun showNativeFragment() {
        val composeFragment = ComposeFragment.createFragment()
        replaceFragment(composeFragment)
    }

    private fun showReactFragment() {
        val reactFragment = createReactFragment()
        replaceFragment(reactFragment)
    }

    private fun resetPreferences() {
        AppStateProvider.flush()
    }

    /**
     * replace swaps whatever fragment fragmentContainer holds. commit schedules the transaction,
     * so the new fragment is not attached when this returns.
     */
    override fun replaceFragment(fragment: Fragment) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, fragment)
        transaction.commit()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On API 29 and later the mask covers both flags: a touch with
        // FLAG_WINDOW_IS_PARTIALLY_OBSCURED gives a non-zero AND, returns false and reaches no
        // view. Below 29 only full obscuring is checked.
        return if ((ev.flags and windowFlagMask) == 0) {
            super.dispatchTouchEvent(ev)
        } else false
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ZalbetiaDigital.setActivity(this)
        observePlatformNativePreference()
        if (OrientationUtils.isPortraitOnly(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Preference observation and the orientation lock above still run on recreation. The
        // intent was already routed on the first create, so it is not routed again.
        if (savedInstanceState != null) {
            return
        }
        // An id extracted from the intent goes to startIdpLogin. Any other intent goes to the general
        // handler.
        val uri: String? = intent.extractAnyId()
        if (uri != null) {
            startIdpLogin(uri)
        } else {
            handleIntent(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        // super forwards the intent to the React instance when its lifecycle allows; the routing
        // below then runs for every new intent.
        super.onNewIntent(intent)
        val uri: String? = intent.extractAnyId()
        if (uri != null) {
            startIdpLogin(uri)
        } else {
            handleIntent(intent)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Content is hidden from screenshots and the task preview while the window has no focus
        if (hasFocus) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
