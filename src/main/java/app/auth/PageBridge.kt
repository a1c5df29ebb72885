package app.auth

import app.account.Account
import com.nordebex.core.DisplayState
import com.nordebex.util.Availability

/**
 * Narrows the status, client and router types inherited from Session and BridgeBase, and adds a
 * setter for each exposed property.
 */
interface PageBridge : Session, BridgeBase {

    override val status: LoginState

    override val client: ExpressServer

    override val router: LocalCredentials

    val preferences: TutorialCallouts

    fun setStatus(value: LoginState)

    fun setClient(value: ExpressServer)

    fun setConfig(value: DisplayState)

    fun setController(value: LocalCredentials)

    fun setSettings(value: TutorialCallouts)

    fun setTitle(value: String)

    fun setEventSink(handler: Account?)

    fun setCallbackHandler(handler: Availability?)

    fun setLoadListener(listener: Account?)
}
