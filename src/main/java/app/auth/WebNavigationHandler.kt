package app.auth

import android.net.Uri
import android.webkit.WebView
import org.json.JSONException

/**
 * Interface for handling WebView navigation and configuration.
 */
interface WebNavigationHandler {
    /**
     * Configures a WebView.
     */
    @Throws(JSONException::class)
    fun handleWebView(view: WebView?, webViewParams: WebViewMessage)

    /**
     * Determines whether a URI should be overridden.
     * @return true if the app should override the URI loading
     */
    fun shouldOverrideUri(uri: Uri): Boolean

    /**
     * Callback when a URI is opened.
     */
    fun onUriOpened(uri: Uri)
}
