/*
 * Root composable that tints the status bar with the theme's branding color, ties downloader
 * cleanup to lifecycle states, and picks a screen from the session's login and network status.
 * When the session is not logged out, it shows the session view while the network is usable, or an
 * offline error otherwise. When the session is logged out, it hands every provider, the restore
 * status and the retry callback to AuthorizedView.
 */
package app.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import app.auth.ActionSource
import app.auth.AppSession
import app.auth.BooleanStateProvider
import app.auth.CipherKeyProvider
import app.auth.Downloader
import app.auth.LoginState
import app.auth.ObservableSession
import app.auth.SessionStateSource
import app.auth.UserFlows
import app.auth.WebViewStateProvider
import app.theme.toColor
import app.theme.LocalThemeConfig
import app.util.lifecycleEffect
import com.zalbetia.mobile.vf.R
import com.nordebex.core.RestoreState
import com.nordebex.util.Availability
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@Composable
fun RootView(
  applicationGroupCollection: SessionStateSource,
  debugSettings: UserFlows,
  featureFlags: ActionSource,
  locale: CipherKeyProvider,
  mobileConfig: WebViewStateProvider,
  notifierRegistration: BooleanStateProvider,
  session: ObservableSession,
  user: AppSession,
  status: RestoreState,
  onRetry: () -> Unit,
) {
  val systemUiController = rememberSystemUiController()
  val appColor = LocalThemeConfig.current.colors.branding.base.toColor()

  // Keyed on appColor, so the status bar is recolored when the theme color changes rather than on
  // every recomposition.
  LaunchedEffect(appColor) {
    systemUiController.setStatusBarColor(appColor)
  }
  // Full deletion is tied to the CREATED state, and only temporary files are deleted at RESUMED.
  lifecycleEffect(Lifecycle.State.CREATED) { Downloader.default.deleteAll() }
  lifecycleEffect(Lifecycle.State.RESUMED) { Downloader.default.deleteTemp() }
  val loginState by session.observeStatus().asState()
  val networkStatus by session.getNetworkState().asState()
  if (loginState != LoginState.LoggedOut) {
    // Only Unavailable counts as offline, so any other availability value shows the session.
    if (networkStatus != Availability.Unavailable) {
      SessionView.showSession(session)
    } else {
      ErrorView(
        R.drawable.alchemy_connectionerroricon,
        R.string.internet_unavailable_title,
        R.string.internet_unavailable_description,
      )
    }
  } else {
    AuthorizedView(
      user,
      session,
      notifierRegistration,
      debugSettings,
      applicationGroupCollection,
      mobileConfig,
      featureFlags,
      locale,
      status,
      onRetry,
    )
  }
}
