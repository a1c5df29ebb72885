/*
 * Adapts DefaultAppState into a suspending callback forwarding each string to
 * onUserMaskedIdReceived.
 */
package com.nordebex.core

private class UserMaskedIdReceiver(
    private val receiver: DefaultAppState
) : suspend (String) -> Unit by receiver::onUserMaskedIdReceived
