/*
 * Extends AccountHolder with one accessor that returns feature flag values as a FlowAsState.
 */
package app.auth

interface ActionSource : AccountHolder {
    fun asStateFlow(): FlowAsState<FeatureFlagsValues>
}
