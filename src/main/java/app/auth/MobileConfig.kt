package app.auth

import apollo.support.ApolloManager

/**
 * Until the first successful reload, values hold a default MobileConfigValues().
 */
class MobileConfig(val interactor: MobileConfigInteractor) :
    LocaleWriter,
    WebViewStateProvider {
    // region Reloadable

    override suspend fun reload(): Result<Unit> = interactor.refresh(this)
    // endregion

    // region WebViewStateProvider

    private val valuesState = StateProperty.create(MobileConfigValues())

    /**
     * Backed by the same valuesState that stateFlow reads, so assignments here are what stateFlow
     * observes.
     */
    override var values: MobileConfigValues by valuesState
    // endregion

    private val refreshingState = StateProperty.create(false)

    private var refreshing: Boolean by refreshingState

    // region constructors

    /** Convenience — build the interactor from [apolloManager]. */
    constructor(apolloManager: ApolloManager) : this(DefaultMobileConfigInteractor(apolloManager))
    // endregion

    // region properties

    override val stateFlow: FlowAsState<MobileConfigValues?>
        get() = valuesState.asFlow()
    // endregion
}
