package app.auth

/**
 * The debug settings as the debug screen changes them; the service-version overrides are read
 * back under their own names.
 */
interface DeveloperSettings : UserFlows {
    fun getCompositionServiceVersion(): String

    fun getMaxApplicationVersionOverride(): String
}
