package app.auth

/**
 * Stateless singleton, so WebViewMessage can have no abstract members.
 */
object NoOpLocaleHook : WebViewMessage
