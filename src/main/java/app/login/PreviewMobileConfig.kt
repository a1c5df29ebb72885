package app.login

import app.auth.MobileConfigValues
import app.auth.WebViewStateProvider
import app.auth.FlowAsState
import app.auth.StateDelegate
import org.json.JSONObject

internal object PreviewMobileConfig: ViewSession, WebViewStateProvider {
    /**
     * Each read builds a new state and a new default config, so reads share nothing.
     */
    val configState: FlowAsState<MobileConfigValues>
        get() = StateDelegate.create(mobileConfig).asFlow()

    /**
     * Reports success without changing any value.
     */
    fun refresh(): Result<Unit> = Result.success(Unit)

    override val mobileConfig: MobileConfigValues
        get() = MobileConfigValues()

    override fun getHistoryJson(): JSONObject? = super<ViewSession>.getHistoryJson()

    override fun resetSession() = super<ViewSession>.resetSession()

    override fun dispose() {}

    // The members of WebViewStateProvider, answered through the placeholder's own names above.
    override fun stateFlow(): FlowAsState<MobileConfigValues> = configState

    override val mobileConfigValues: MobileConfigValues get() = mobileConfig
}
