package app.auth

import android.app.Activity
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import app.util.OpenDocumentsContract
import kotlinx.coroutines.CoroutineScope

/**
 * Aggregate of the components that power one in-app WebView. Binds the
 * bridge to the Activity and WebView and hands both to the delegate.
 */
class WebAppController(
    private val delegate: WebViewCoordinator,
    private val bridge: WebViewBridge,
    session: Session,
    coroutineScope: CoroutineScope,
    launcher: ActivityResultLauncher<OpenDocumentsContract.Input>
) {

    /**
     * Shares the same bridge and coordinator that attach() binds.
     */
    val navigator = BridgeWebViewClient(
        bridge = bridge,
        session = session,
        scope = coroutineScope,
        coordinator = delegate,
    )

    /**
     * The public launcher is this chrome client, not the permission launcher passed in.
     */
    val launcher = FileChooserChromeClient(launcher)

    fun attach(activity: Activity, webView: WebView) {
        // The bridge is bound before the delegate receives it.
        bridge.attach(activity, webView)
        delegate.attachActivity(activity)
        delegate.attachBridge(bridge)
    }
}
