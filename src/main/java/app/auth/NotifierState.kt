/*
 * Keeps the push-notification enabled flag and the token as delegated state. It hands every
 * registration step and restore to the interactor, passing itself each time. The secondary
 * constructor builds the default interactor from a context and an Apollo manager. toJson writes
 * the flag and the serialized token. The state is scoped to the user and is not kept across
 * logout.
 */
package app.auth

import android.content.Context
import apollo.support.ApolloManager
import app.bridge.jsonOf
import com.zalbetia.notifications.CloudToken
import com.zalbetia.notifications.NotifierToken

class NotifierState(val interactor: NotificationTokenRegistry) : AsyncFlagSource,
    BooleanStateProvider, PushSettings {

    constructor(context: Context, apolloManager: ApolloManager) : this(
        interactor = DefaultNotifierRegistrationInteractor(
            context = context,
            apolloManager = apolloManager,
        ),
    )

    /**
     * isEnabled reads and writes through active to this same delegate, which observeEnabled
     * exposes as a flow.
     */
    private val activeState = StateDelegate.create(false)
    private var active by activeState
    override var isEnabled: Boolean
        get() = active
        set(value) {
            active = value
        }
    override fun observeEnabled(): FlowAsState<Boolean> = activeState.asFlow()

    override var token: NotifierToken? by StateDelegate.create(null)

    override fun hasToken(): Boolean {
        // Depends only on a token being set, not on isEnabled.
        return token != null
    }

    override val space = LogoutScope.User(surviveLogout = false)

    override suspend fun registerWithCloudProvider() {
        interactor.registerWithCloudProvider(this)
    }

    override suspend fun createRegistration(cloudToken: CloudToken): Boolean {
        return interactor.create(cloudToken, this)
    }

    override suspend fun updateRegistration(cloudToken: CloudToken): Boolean {
        return interactor.update(cloudToken, this)
    }

    override fun toJson() = jsonOf(
        "active" to isEnabled,
        "notifierToken" to token?.serialize(),
    )

    override suspend fun disable(): Boolean {
        return interactor.disable(this)
    }

    /**
     * Returns the interactor's restore result for this state.
     */
    override suspend fun restore(): Boolean {
        return interactor.restore(this)
    }
}
