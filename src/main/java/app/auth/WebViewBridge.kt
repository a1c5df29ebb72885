/*
 * Connects a WebView page to native code in both directions. attach registers this object as the
 * page's ReactNativeWebView interface. postMessage receives JSON strings, parseMessage maps them
 * by their type field, and the optional listener handles the result. Native-to-page calls run
 * JsScripts through evaluateScript, and only while a WebView is attached.
 */
package app.auth

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.bridge.evaluateScript
import app.logging.AppLogger
import com.nordebex.core.HrefPayload
import com.nordebex.core.NavigatePayload
import com.nordebex.core.MAXWebViewException
import com.nordebex.core.ScreenPayload
import org.json.JSONException
import org.json.JSONObject

class WebViewBridge(
	private val listener: WebNavigationHandler? = null
) {
	private var webView: WebView? = null

	fun attach(
		activity: Activity,
		webView: WebView
	) {
		// Detaching first removes the interface from any previously attached WebView, so only one
		// view holds it.
		detach()
		this.webView = webView
		webView.addJavascriptInterface(this, "ReactNativeWebView")
	}

	fun detach() {
		webView?.removeJavascriptInterface("ReactNativeWebView")
		webView = null
	}

	@JavascriptInterface
	fun postMessage(message: String) {
		try {
			// Malformed or unknown messages are logged and dropped rather than thrown back to the
			// JavaScript caller.
			val webViewMessage = parseMessage(message)
			listener?.handleWebView(webView, webViewMessage)
		} catch (e: JSONException) {
			AppLogger.logWarning("failed to parse MAX web view message: $message")
		} catch (e: MAXWebViewException) {
			AppLogger.logWarning("failed to create MAXWebViewMessage from message: $message")
		}
	}

	fun parseMessage(message: String): WebViewMessage {
		val messageWithType = JSONObject(message)

		// The type must be a string. A payload is required only for the three navigate types, so
		// {"type":"reload"} parses without one.
		val type = messageWithType.opt("type") as? String
			?: throw MAXWebViewException.InvalidMessageShape(message)
		val payload = messageWithType.optJSONObject("payload")

		return when (type) {
			"navigate" -> NavigatePayload(payload ?: throw MAXWebViewException.InvalidMessageShape(message))
			"navigateInternal" -> ScreenPayload(payload ?: throw MAXWebViewException.InvalidMessageShape(message))
			"navigateExternal" -> HrefPayload(payload ?: throw MAXWebViewException.InvalidMessageShape(message))
			"historyChanged" -> NoOpLocaleHook
			"reload" -> BackMessage
			else -> throw MAXWebViewException.UnknownMessageType(type)
		}
	}


	// the native app sends messages back to the web view by evaluating scripts
	// that call window.MOBILE_INTERFACE.<messageName>(<message>)
	fun navigate(absoluteUrl: String) {
		// Blank URLs are ignored, and navigation replaces the current history entry.
		if (absoluteUrl.isNotBlank()) {
			webView?.evaluateScript(JsScripts.navigateTo(absoluteUrl, true))
		}
	}

	fun setAuthToken(
		token: String
	) {
		webView?.evaluateScript(JsScripts.setAuthToken(token))
	}
}
