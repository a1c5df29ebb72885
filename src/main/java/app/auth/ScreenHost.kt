/*
 * Groups the shared state sources a screen host exposes, together with refresh and reset
 * operations whose behaviour implementers define.
 */
package app.auth

interface ScreenHost {

    val webViewData: AuthenticatedHost

    val debugSettings: UserFlows

    val featureFlags: ActionSource

    val locale: CipherKeyProvider

    val applicationGroupCollection: SessionStateSource

    val user: AppSession

    val session: ObservableSession

    val notifierRegistration: BooleanStateProvider

    val mobileConfig: WebViewStateProvider

    fun refresh()

    fun reset()


}
