/*
 * Stand-in for the company's sign-in server (not rebuilt here): the server-discovery answer that
 * ExpressServer probes for (HEAD on the server root) and the OAuth endpoints that app.auth.Auth and
 * com.zalbetia.auth.MMMobileAuth call under /oauth/<company>/: authorize, token and revoke. The
 * authorize step signs in whoever asks: it redirects to the client's redirect URI with a fresh
 * code. Codes and tokens are issued for the client, redirect and company they were asked for, and
 * only those are accepted back; a code works once.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class SignInServer(private val accessTokenLifetimeSeconds: Long = 3600) {

    private class Grant(val company: String, val clientId: String, val redirectUri: String?, val codeChallenge: String?)

    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Grant>()
    private val accessTokens = ConcurrentHashMap<String, Grant>()
    private val random = SecureRandom()

    /** Adds the discovery answer at "/" and the OAuth endpoints at "/oauth/" to [server]. */
    fun register(server: HttpServer) {
        server.createContext("/") { exchange ->
            exchange.reply(if (exchange.requestURI.path == "/") 200 else 404, null)
        }
        server.createContext("/oauth/") { exchange ->
            val segments = exchange.requestURI.path.trim('/').split('/')
            if (segments.size != 3) return@createContext exchange.reply(404, null)
            val company = segments[1]
            when (exchange.requestMethod to segments[2]) {
                "GET" to "authorize" -> authorize(exchange, company, parseForm(exchange.requestURI.rawQuery))
                "POST" to "token" -> token(exchange, company, readForm(exchange))
                "POST" to "revoke" -> revoke(exchange, company, readForm(exchange))
                else -> exchange.reply(405, null)
            }
        }
    }

    /** True for an access token this server issued and has not revoked. */
    fun acceptsAccessToken(token: String): Boolean = accessTokens.containsKey(token)

    private fun authorize(exchange: HttpExchange, company: String, query: Map<String, String>) {
        val clientId = query["client_id"]
        val redirectUri = query["redirect_uri"]
        if (query["response_type"] != "code" || clientId == null || redirectUri == null) {
            return exchange.reply(400, error("invalid_request"))
        }
        val code = newToken()
        codes[code] = Grant(company, clientId, redirectUri, query["code_challenge"])
        val parameters = listOfNotNull("code" to code, query["state"]?.let { "state" to it })
            .joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
        exchange.responseHeaders.add("Location", redirectUri + (if ('?' in redirectUri) "&" else "?") + parameters)
        exchange.reply(302, null)
    }

    private fun token(exchange: HttpExchange, company: String, form: Map<String, String>) {
        val grant = when (form["grant_type"]) {
            "authorization_code" -> codes.remove(form["code"] ?: "")?.takeIf {
                it.redirectUri == form["redirect_uri"] && it.codeChallenge.matches(form["code_verifier"])
            }
            "refresh_token" -> refreshTokens[form["refresh_token"] ?: ""]
            else -> return exchange.reply(400, error("unsupported_grant_type"))
        }
        if (grant == null || grant.company != company || grant.clientId != form["client_id"]) {
            return exchange.reply(400, error("invalid_grant"))
        }
        val accessToken = newToken()
        accessTokens[accessToken] = grant
        val refreshToken = form["refresh_token"] ?: newToken().also { refreshTokens[it] = grant }
        exchange.reply(200, JSONObject()
            .put("access_token", accessToken)
            .put("token_type", "Bearer")
            .put("expires_in", accessTokenLifetimeSeconds)
            .put("refresh_token", refreshToken))
    }

    private fun revoke(exchange: HttpExchange, company: String, form: Map<String, String>) {
        val token = form["token"] ?: ""
        val grant = refreshTokens[token] ?: accessTokens[token]
        if (grant == null || grant.company != company || grant.clientId != form["client_id"]) {
            return exchange.reply(400, error("invalid_request"))
        }
        refreshTokens.remove(token)
        accessTokens.remove(token)
        exchange.reply(200, null)
    }

    /** PKCE (S256 or plain); a code asked for without a challenge needs no verifier. */
    private fun String?.matches(verifier: String?): Boolean {
        if (this == null) return true
        if (verifier == null) return false
        val hashed = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
        return this == hashed || this == verifier
    }

    private fun newToken(): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also { random.nextBytes(it) })

    private fun error(code: String) = JSONObject().put("error", code)

    private fun readForm(exchange: HttpExchange): Map<String, String> =
        parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8))

    private fun parseForm(text: String?): Map<String, String> =
        (text ?: "").split('&').filter { '=' in it }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun HttpExchange.reply(status: Int, body: JSONObject?) {
        val bytes = body?.toString()?.toByteArray() ?: ByteArray(0)
        if (body != null) responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(status, if (bytes.isEmpty() || requestMethod == "HEAD") -1 else bytes.size.toLong())
        if (bytes.isNotEmpty() && requestMethod != "HEAD") responseBody.write(bytes)
        close()
    }
}
