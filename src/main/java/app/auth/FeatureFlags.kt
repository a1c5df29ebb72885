package app.auth

import apollo.support.ApolloManager

/**
 * The server's feature flags. Until the first successful reload, they hold the defaults of
 * FeatureFlagsValues().
 */
class FeatureFlags(val interactor: RequestHandler) :
    StorageHandler,
    ActionSource {

    /** Convenience — build the interactor from [apolloManager]. */
    constructor(apolloManager: ApolloManager) : this(FeatureFlagsInteractor(apolloManager))

    override suspend fun reload(): Result<Unit> = interactor.handle(this)

    private val valuesState = StateDelegate.create(FeatureFlagsValues())

    override var featureFlags: FeatureFlagsValues by valuesState
        private set

    private val refreshingState = StateDelegate.create(false)

    var refreshing: Boolean by refreshingState
        private set

    override fun setLoading(isLoading: Boolean) {
        refreshing = isLoading
    }

    /** A missing answer sets the defaults back. */
    override fun applyFeatureFlags(featureFlags: FeatureFlagsValues?) {
        this.featureFlags = featureFlags ?: FeatureFlagsValues()
    }

    override fun asStateFlow(): FlowAsState<FeatureFlagsValues> = valuesState.asFlow()
}
