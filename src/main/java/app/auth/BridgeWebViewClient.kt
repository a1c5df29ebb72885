package app.auth

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.login.BrowserViewClient
import app.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * WebViewClient that clears the history after each page load, retries a main frame load that failed
 * with 401 after forcing an access token refresh, and hands main frame urls it does not accept to the [coordinator].
 */
class BridgeWebViewClient(
    bridge: WebViewBridge,
    private val session: Session,
    private val scope: CoroutineScope,
    private val coordinator: WebNavigationHandler
) : BrowserViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        // Clearing on every finished load leaves no earlier page to go back to.
        view.clearHistory()
        super.onPageFinished(view, url)
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        if (request.isForMainFrame && errorResponse.statusCode == 401) {
            // Force a token refresh and reload; fall back to the default handling if it fails
            scope.launch {
                // This runs after the callback has returned, so any fallback super call happens
                // later; a null token means the forced refresh failed.
                if (session.fetchToken(forceRefresh = true) != null)
                    navigator.reload()
                else {
                    AppLogger.logWarning("MAXWebViewClient: failed to forcefully refresh access token")
                    super.onReceivedHttpError(view, request, errorResponse)
                }
            }
        } else
            super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        if (request.isForMainFrame) {
            val url = request.url

            // A main frame url the navigator declines is handed to it, and returning true cancels
            // the load; subframe requests always reach super.
            if (!coordinator.shouldOverrideUri(url)) {
                coordinator.onUriOpened(url)
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, request)
    }
}
