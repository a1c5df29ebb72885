/*
 * Pairs a failed WebView resource request with its WebResourceError, and toString prints both.
 */
package app.login

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest

data class WebViewErrorInfo(
  val request: WebResourceRequest,
  private val error: WebResourceError
) {
  override fun toString(): String = "WebViewError(request=$request, error=$error)"
}
