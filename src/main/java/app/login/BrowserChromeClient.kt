/*
 * Copies WebView chrome callbacks into a shared WebViewState: load progress, page title and
 * favicon. The state field is lateinit and must be assigned before the WebView reports anything.
 */
package app.login

import android.graphics.Bitmap
import android.webkit.WebChromeClient
import android.webkit.WebView

open class BrowserChromeClient : WebChromeClient() {

    lateinit var state: WebViewState

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (state.pageState is LoadState.Finished) {
            // Progress updates are ignored once the page has finished loading.
            return
        }
        // Scales the 0 to 100 progress to a fraction, so 45 becomes Loading(0.45f).
        state.pageState = LoadState.Loading(newProgress/100f)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        state.pageTitle = title
    }

    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        super.onReceivedIcon(view, icon)
        state.favicon = icon
    }
}
