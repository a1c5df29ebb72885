package app.login

import android.graphics.Bitmap
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * State holder for a WebView's content, loading state, title and icon.
 *
 * Triggers recomposition when state changes.
 */
class WebViewState(
    webContent: WebContentSource
) {
    /** Content being displayed. */
    var webContent: WebContentSource by mutableStateOf(webContent)
        /**
         * Setters are internal, so only this module's WebView clients and the update functions below
         * change the state.
         */
        internal set

    /** Current loading state. */
    var pageState: LoadState by mutableStateOf<LoadState>(LoadState.Idle)
        /**
         * Starts as Idle, so isContentLoaded is already true before any load begins.
         */
        internal set

    /** Page title from WebView. */
    var pageTitle: String? by mutableStateOf<String?>(null)
        /**
         * Stays null until a title is supplied, and callers may set it back to null.
         */
        internal set

    /** Favicon bitmap. */
    var favicon: Bitmap? by mutableStateOf<Bitmap?>(null)
        /**
         * Recomposition follows a change of Bitmap reference, not edits to the pixels of the same
         * Bitmap.
         */
        internal set

    /** Collected [WebViewErrorInfo] entries. */
    val errors: SnapshotStateList<WebViewErrorInfo> = mutableStateListOf()

    /** Collected [WebViewHttpErrorInfo] entries. */
    val httpErrors: SnapshotStateList<WebViewHttpErrorInfo> = mutableStateListOf()

    /** The WebView bound to this state. */
    internal var webView: WebView? = null

    /** @see webContent */
    fun updateWebContentState(content: WebContentSource) {
        webContent = content
    }

    /** @see pageState */
    fun updateLoadingDisplayState(state: LoadState) {
        pageState = state
    }

    /** @see pageTitle */
    fun updatePageTitleText(title: String?) {
        pageTitle = title
    }

    /** @see favicon */
    fun updateFaviconBitmap(bitmap: Bitmap?) {
        favicon = bitmap
    }

    // Computed properties

    /** True while the page state is [LoadState.Idle]. */
    val isContentLoaded: Boolean
        get() = pageState is LoadState.Idle

    /** True unless the page state is [LoadState.Finished]. */
    val isLoading: Boolean
        get() = pageState !is LoadState.Finished

}
