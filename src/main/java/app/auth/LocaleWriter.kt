package app.auth

/**
 * Combines read access with loading state; attach binds it to a StateHolder.
 */
interface LocaleWriter : DeviceHolder, LoadingState {
    fun attach(stateHolder: MobileConfigValues)
}
