/*
 * Singleton WebView message that the coordinator answers by navigating back.
 */
package app.auth

object BackMessage : WebViewMessage
