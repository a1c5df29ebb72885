package app.login

/** The same content at another URL; a URL keeps its headers. */
fun WebContentSource.withUrl(url: String): WebContentSource = when (this) {
    is WebContentSource.UrlContent -> copy(url = url)
    is WebContentSource.DataContent -> WebContentSource.UrlContent(url)
}

/** The URL of the page last finished, null while a page loads. */
val WebViewState.lastLoadedUrl: String? get() = webContent.resolveUrl().takeIf { pageState is LoadState.Finished }
