package app.login

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Checks the captured webView, not the view argument. onFinished is never called while content
 * overflows.
 */
class HtmlPageFinishedClient(private val webView: WebView, private val onFinished: () -> Unit) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The whole page fits, so there is nothing left to scroll through (contentHeight is in CSS
        // pixels, height in physical ones)
        if (webView.contentHeight * webView.resources.displayMetrics.density <= webView.height) {
            onFinished()
        }
    }
}
