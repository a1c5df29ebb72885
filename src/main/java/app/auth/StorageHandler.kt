package app.auth

interface StorageHandler: AccountHolder, LoadingState {
    /**
     * remoteState may be null, so implementations must handle a missing value.
     */
    fun applyContainerState(remoteState: FeatureFlagsValues?)
}
