package app.auth

/**
 * A message the web page posts through the bridge ([WebViewBridge.parseMessage]): the payload
 * messages ([AuthPayload]) and the bare ones ([BackMessage], [NoOpLocaleHook]), which
 * [WebNavigationHandler.handleWebView] acts on.
 */
interface WebViewMessage
