package host

import android.content.Context
import android.content.RestrictionsManager
import android.net.Uri
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.view.Display
import app.auth.CompanyInfo
import app.auth.Downloader
import app.auth.ExpressServer
import app.auth.FileContainer
import app.auth.PreferenceStore
import app.auth.AppConfig
import app.logging.AppLogger
import com.google.firebase.FirebaseApp
import com.nordebex.PinnedOkHttpClientFactory
import com.nordebex.core.AESCipherKey
import com.nordebex.util.DeviceInfo
import com.zalbetia.auth.MMMobileAuthStore
import keystore.AndroidKeyStoreProvider
import kotlinx.coroutines.CoroutineScope
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.GrantTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The device's and MainApplication.onCreate's holder setup, for tests of the app's parts: a fresh
 * Firebase (its init provider on a device), the keystore, empty managed restrictions, [crashes] as
 * the crash handler (Crashlytics' ends the process under Robolectric; by default a crash is
 * printed), then the holders in onCreate's order: the remote-config reload runs in [scope],
 * DeviceInfo gets the default display if [display] (else none), and the client is unpinned.
 */
fun pushHolders(scope: CoroutineScope, display: Boolean = false, crashes: (Thread, Throwable) -> Unit = { _, e -> e.printStackTrace() }) {
    val app = RuntimeEnvironment.getApplication()
    FirebaseApp.clearInstancesForTest()
    FirebaseApp.initializeApp(app)
    AndroidKeyStoreProvider.install()
    shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle())
    Thread.setDefaultUncaughtExceptionHandler(crashes)
    AppLogger.push(app)
    AppConfig.push(app to scope)
    DeviceInfo.push(DeviceInfo.DeviceConfiguration(app.contentResolver, app.getSystemService(DisplayManager::class.java)?.getDisplay(Display.DEFAULT_DISPLAY).takeIf { display }))
    PreferenceStore.push(app)
    FileContainer.push(app)
    Downloader.push(app)
    AESCipherKey.push(app)
    PinnedOkHttpClientFactory.push(app to false)
}

/** What a sign-in leaves: an authorized AuthState and the company server (the stand-in at [base]) stored. */
fun storeSignedInSession(base: String) {
    val config = AuthorizationServiceConfiguration(Uri.parse("${base}oauth/acme/authorize"), Uri.parse("${base}oauth/acme/token"))
    val request = TokenRequest.Builder(config, "client").setGrantType(GrantTypeValues.REFRESH_TOKEN).setRefreshToken("refresh").build()
    val auth = AuthState(config).apply { update(TokenResponse.Builder(request).setAccessToken("token").setTokenType("Bearer").build(), null) }
    ReflectionHelpers.callInstanceMethod<Unit>(MMMobileAuthStore.getInstance(), "setLocalAuthState",
        ClassParameter.from(Context::class.java, RuntimeEnvironment.getApplication()), ClassParameter.from(AuthState::class.java, auth))
    ExpressServer("acme").applyLink(CompanyInfo(base, "acme"))
}
