package app.auth

import com.nordebex.core.UiFramework

interface SessionStore : AsyncFlagSource {

    fun setNativeDebugSetting(nativeDebugSetting: UiFramework): Unit

    /**
     * Both version overrides are mutable and may be null, so callers must handle a missing value.
     */
    var compositionServiceVersion: String?

    var maxApplicationVersionOverride: String?

    fun setCertificatePinningEnabled(enabled: Boolean): Unit
}
