package app.login

import app.auth.MobileConfigValues
import app.auth.WebViewStateProvider
import app.auth.FlowAsState
import app.auth.StateDelegate
import org.json.JSONObject

internal object PreviewMobileConfig: ViewSession, WebViewStateProvider {
    /**
     * Each call builds a new state and a new default config, so calls share nothing.
     */
    override fun stateFlow(): FlowAsState<MobileConfigValues> =
        StateDelegate.create(mobileConfigValues).asFlow()

    /**
     * Reports success without changing any value.
     */
    fun refresh(): Result<Unit> = Result.success(Unit)

    override val mobileConfigValues: MobileConfigValues
        get() = MobileConfigValues()

    override fun getHistoryJson(): JSONObject? = super<ViewSession>.getHistoryJson()

    override fun resetSession() = super<ViewSession>.resetSession()

    override fun dispose() {}
}
