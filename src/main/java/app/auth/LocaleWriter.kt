package app.auth

/**
 * Combines read access with loading state; applyMobileConfig sets the values.
 */
interface LocaleWriter : DeviceHolder, LoadingState {
    fun applyMobileConfig(values: MobileConfigValues)
}
