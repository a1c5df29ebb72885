/*
 * A reloadable holder that exposes the current feature flag values.
 */
package app.auth

interface AccountHolder : Reloadable {

    val featureFlags: FeatureFlagsValues
}
