package com.nordebex.views

import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drives one WebView from outside it: the back and forward flags its client keeps after each page,
 * and back and reload requests. Those run on [scope] (the UI's), as bridge messages arrive on the
 * WebView's own thread.
 */
class WebNavigator(private val scope: CoroutineScope) {
    var canGoBack: Boolean by mutableStateOf(false)
    var canGoForward: Boolean by mutableStateOf(false)

    /** The WebView that the WebView container created last. */
    var webView: WebView? = null

    fun goBack() {
        scope.launch { webView?.goBack() }
    }

    fun reload() {
        scope.launch { webView?.reload() }
    }
}
