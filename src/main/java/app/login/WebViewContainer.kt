package app.login

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import app.bridge.WebViewRequest
import com.nordebex.views.WebNavigator
import kotlinx.coroutines.CoroutineScope

/**
 * Shows a WebView bound to [state] and [navigator] through [client] and [chromeClient], and loads
 * the state's URL with the request's headers whenever it is not the page the WebView shows.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewContainer(
    request: WebViewRequest,
    state: WebViewState,
    navigator: WebNavigator,
    onCreated: (WebView) -> Unit,
    client: BrowserViewClient,
    chromeClient: BrowserChromeClient,
) {
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                client.navigator = navigator
                webViewClient = client
                webChromeClient = chromeClient
                navigator.webView = this
                onCreated(this)
            }
        },
        // The clients and the WebView follow the current state, also a new one (one per token
        // where no shared map keeps it).
        update = {
            client.state = state
            chromeClient.state = state
            state.webView = it
        },
    )
    val url = state.webContent.resolveUrl() ?: request.url
    LaunchedEffect(url) {
        state.webView?.takeIf { it.url != url }?.loadUrl(url, request.headers)
    }
}

@Composable
fun rememberWebViewNavigator(scope: CoroutineScope): WebNavigator = remember(scope) { WebNavigator(scope) }
