package app.login

import android.graphics.Bitmap

/** A web tab's state as MaxTabView names it: the page's state and the filters it was loaded with. */
typealias FilterSettings = MaxWebViewState

val MaxWebViewState.state: WebViewState get() = webViewState

object WebContent {
    fun Url(url: String, headers: Map<String, String>) = WebContentSource.UrlContent(url, headers)
}

/** The same content at another URL; a URL keeps its headers. */
fun WebContentSource.withUrl(url: String): WebContentSource = when (this) {
    is WebContentSource.UrlContent -> copy(url = url)
    is WebContentSource.DataContent -> WebContentSource.UrlContent(url)
}

fun WebContentSource.getCurrentUrl(): String? = resolveUrl()

val WebViewState.content: WebContentSource get() = webContent
val WebViewState.isLoading: Boolean get() = isReady
val WebViewState.errors: List<WebViewErrorInfo> get() = pageEvents
val WebViewState.httpErrors: List<WebViewHttpErrorInfo> get() = errorEvents

/** The URL of the page last finished, null while a page loads. */
val WebViewState.lastLoadedUrl: String? get() = webContent.resolveUrl().takeIf { pageState is LoadState.Empty }

var WebViewState.favicon: Bitmap?
    get() = faviconState
    set(value) = updateFaviconBitmap(value)
