/*
 * Pairs a WebView request with the HTTP error response it received, and toString prints both.
 */
package app.login

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse

data class WebViewHttpErrorInfo(
  val request: WebResourceRequest,
  private val error: WebResourceResponse
) {
  override fun toString(): String = "WebViewHttpError(request=$request, error=$error)"
}
