/*
 * Bundles a WebViewState with an optional set of string-pair filters.
 */
package app.login

/**
 * A null filters value is distinct from an empty set.
 */
data class MaxWebViewState(
    val webViewState: WebViewState,
    val filters: Set<Pair<String, String>>?,
)
