package app.auth

import org.json.JSONObject

/**
 * A web-view message that carries a payload object.
 */
interface AuthPayload : WebViewMessage {
    val payload: JSONObject
}
