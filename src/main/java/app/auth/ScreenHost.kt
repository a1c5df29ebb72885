package app.auth

/**
 * Exposes host state sources plus refresh and reset operations.
 */
interface ScreenHost {

    val router: AuthenticatedHost

    val menu: UserFlows

    val header: ActionSource

    val tabs: CipherKeyProvider

    val session2: SessionStateSource

    val footer: AppSession

    val navigation: ObservableSession

    val state: BooleanStateProvider

    val sidebar: WebViewStateProvider

    fun refresh()

    fun reset()


}
