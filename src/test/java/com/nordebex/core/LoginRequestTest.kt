/*
 * Checks that LoginRequest's enum constants carry the literal strings used to build OAuth URLs and
 * options. The authorize URL is the express server URL plus the oauth, company identifier and
 * authorize segments, in that order.
 */
package com.nordebex.core

import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test

class LoginRequestTest {

    @Test
    fun enumValuesNameTheOAuthPathAndOptions() {
        val request = LoginRequest("https://login.example/".toHttpUrl(), "acme", "app://cb", "client", true, LoginRequest.LoginPrompt.Login)
        val authorize = request.expressServerUrl.newBuilder()
            .addPathSegment(LoginRequest.OAuthEndpoint.Oauth.value)
            .addPathSegment(request.companyIdentifier)
            .addPathSegment(LoginRequest.OAuthEndpoint.Authorize.value)
            .build()
        assertEquals("https://login.example/oauth/acme/authorize", authorize.toString())
        assertEquals("token", LoginRequest.OAuthEndpoint.Token.value)
        // The expected list follows values() declaration order, so reordering the constants breaks
        // this check.
        assertEquals(listOf("prompt", "useLocal"), LoginRequest.LoginOption.values().map { it.value })
        assertEquals("login", request.prompt!!.value)
    }
}
