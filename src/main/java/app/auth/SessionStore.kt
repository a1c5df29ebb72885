package app.auth

import com.nordebex.core.UiFramework

interface SessionStore : AsyncFlagSource {

    fun setNativeDebugSetting(nativeDebugSetting: UiFramework): Unit

    /**
     * Both tokens are mutable and may be null, so callers must handle a missing value.
     */
    var accessToken: String?

    var refreshToken: String?

    fun setEnhancedFlag(enhancedWebViewFlag: Boolean): Unit
}
