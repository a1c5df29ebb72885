package com.nordebex.core

import app.util.ValueEnum
import okhttp3.HttpUrl

/**
 * Representa una petición de login.
 */
data class LoginRequest(
    val expressServerUrl: HttpUrl,
    val companyIdentifier: String,
    val redirectURL: String,
    val clientId: String,
    val useLocalLogin: Boolean,
    val prompt: LoginPrompt?,
) {
    /**
     * Nombres de parámetros en la URL de autenticación.
     *
     * - [Prompt] parámetro `prompt`.
     * - [UseLocal] parámetro `useLocal`.
     */
    enum class LoginOption(override val value: String) : ValueEnum<String> {
        /**
         * The value is the literal query parameter name, so renaming it changes the authentication
         * URL.
         */
        Prompt("prompt"),
        UseLocal("useLocal"),
    }

    /**
     * Valores para el parámetro `prompt`.
     *
     * - [Login] valor `login`.
     */
    enum class LoginPrompt(override val value: String) : ValueEnum<String> {
        /**
         * This is the only value the nullable prompt field can hold.
         */
        Login("login"),
    }

    /**
     * Segmentos de ruta para una URL.
     *
     * - [Oauth] oauth
     * - [Authorize] authorize
     * - [Token] token
     */
    enum class OAuthEndpoint(override val value: String) : ValueEnum<String> {
        /**
         * The value is the path segment text, so changing it changes the endpoint path, not only
         * the enum name.
         */
        Oauth("oauth"),
        Authorize("authorize"),
        Token("token"),
    }
}
