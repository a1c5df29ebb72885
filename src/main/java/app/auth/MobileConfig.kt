/*
 * Holds the mobile config values and a loading flag as observable state, and delegates reload to
 * the interactor, passing itself so the interactor writes results back through applyMobileConfig
 * and setLoading.
 */
package app.auth

import apollo.support.ApolloManager

class MobileConfig(val interactor: MobileConfigInteractor) :
    LocaleWriter,
    WebViewStateProvider {
    // region Reloadable

    override suspend fun reload(): Result<Unit> = interactor.handle(this)
    // endregion

    // region WebViewStateProvider

    private val valuesState = StateDelegate.create(MobileConfigValues())

    override var mobileConfigValues: MobileConfigValues by valuesState
    // endregion

    private val refreshingState = StateDelegate.create(false)

    /**
     * Written only through setLoading, and not exposed by this class.
     */
    private var refreshing: Boolean by refreshingState

    // region constructors

    /** Convenience — build the interactor from [apolloManager]. */
    constructor(apolloManager: ApolloManager) : this(MobileConfigInteractor(apolloManager))
    // endregion

    // region properties

    override fun stateFlow(): FlowAsState<MobileConfigValues> = valuesState.asFlow()

    override fun applyMobileConfig(values: MobileConfigValues) {
        mobileConfigValues = values
    }

    override fun setLoading(isLoading: Boolean) {
        refreshing = isLoading
    }
    // endregion
}
