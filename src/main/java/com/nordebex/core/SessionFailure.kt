/*
 * Enumerates the four ways a session step can fail.
 */
package com.nordebex.core

enum class SessionFailure {
    TokenRefreshFailed, UserIdentificationFailed, PinVerificationFailed, ExpressServerNotFound
}
