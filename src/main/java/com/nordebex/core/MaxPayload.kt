/*
 * Base for payloads; throwMissingKey raises PayloadMissingRequiredKey naming the absent key.
 */
package com.nordebex.core

import app.auth.AuthPayload

sealed class MaxPayload : AuthPayload {
    protected fun throwMissingKey(key: String): Nothing = throw MAXWebViewException.PayloadMissingRequiredKey(key)
}
