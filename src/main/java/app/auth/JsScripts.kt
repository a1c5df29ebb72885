/*
 * Builds JavaScript snippets that call methods on window.MOBILE_INTERFACE. Each call is guarded,
 * so a missing interface or method does nothing.
 */
package app.auth

import org.json.JSONObject

object JsScripts {

	private fun buildScript(
		method: String,
		vararg args: Any?
	): String = """
		if (window.MOBILE_INTERFACE && window.MOBILE_INTERFACE.$method) {
			window.MOBILE_INTERFACE.$method(${args.joinToString()});
		}
		true;
		""".trimIndent()

	fun navigateTo(url: String, replace: Boolean): String {
		return buildScript(
			"navigate",
			JSONObject.quote(url),
			"{ replace: $replace } "
		)
	}

	/**
	 * The token gets a Bearer prefix and is JSON-quoted as one string argument.
	 */
	fun setAuthToken(token: String): String {
		return buildScript(
			"setAuthToken",
			JSONObject.quote("Bearer $token")
		)
	}

	fun setCanGoBack(canGoBack: Boolean): String {
		return buildScript(
			"setCanGoBack",
			canGoBack
		)
	}
}
