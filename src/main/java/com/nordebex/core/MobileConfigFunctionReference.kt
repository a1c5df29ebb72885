/*
 * Wraps a DefaultAppState as a suspend function value that forwards received config values to it.
 */
package com.nordebex.core

import app.auth.MobileConfigValues

class MobileConfigFunctionReference(val receiver: DefaultAppState) : suspend (MobileConfigValues) -> Unit {

    override suspend fun invoke(values: MobileConfigValues) =
        receiver.onMobileConfigReceived(values)
}
