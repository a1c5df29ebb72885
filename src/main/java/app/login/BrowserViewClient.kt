/*
 * Keeps a shared WebViewState and WebNavigator in step with the WebView. Each load clears the
 * previous page's data when it starts, collects resource and HTTP errors while it runs, and ends
 * by marking the page Finished and refreshing the back and forward flags. Link clicks are not
 * followed by the WebView itself; they only replace the URL in webContent. Both lateinit fields
 * must be set before the first callback.
 */
package app.login

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.nordebex.views.WebNavigator

open class BrowserViewClient : WebViewClient() {
    lateinit var state: WebViewState
    lateinit var navigator: WebNavigator

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        val content = state.webContent
        val newUrl = request.url.toString()
        state.webContent = content.withUrl(newUrl)
        // Returning true tells the WebView not to load the URL itself, so the change is kept only
        // in webContent.
        return true
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        state.pageState = LoadState.Loading(0.0f)
        // Clearing here means the error lists hold only failures from the current load.
        state.errors.clear()
        state.httpErrors.clear()
        state.pageTitle = null
        state.favicon = null
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError,
    ) {
        super.onReceivedError(view, request, error)
        state.errors.add(WebViewErrorInfo(request, error))
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse,
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        state.httpErrors.add(WebViewHttpErrorInfo(request, errorResponse))
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)

        // Skips data:text/html URLs and writes only when the URL differs from the one webContent
        // already resolves to, so repeated history updates for the same page leave it unchanged.
        if (!url.startsWith("data:text/html") && state.webContent.resolveUrl() != url) {
            state.webContent =
                state.webContent.withUrl(url)
        }
    }

    override fun onPageFinished(
        view: WebView,
        url: String,
    ) {
        super.onPageFinished(view, url)
        // Finished marks the page as done, and later progress callbacks are ignored. The back and
        // forward flags are refreshed after every finished page.
        state.pageState = LoadState.Finished
        navigator.apply {
            canGoBack = view.canGoBack()
            canGoForward = view.canGoForward()
        }
    }
}
