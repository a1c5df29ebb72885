package app.auth

interface StorageHandler: AccountHolder, LoadingState {
    /**
     * featureFlags may be null, so implementations must handle a missing value.
     */
    fun applyFeatureFlags(featureFlags: FeatureFlagsValues?)
}
