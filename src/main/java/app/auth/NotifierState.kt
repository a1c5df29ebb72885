package app.auth

import android.content.Context
import apollo.support.ApolloManager
import app.bridge.jsonOf
import com.zalbetia.notifications.CloudToken
import com.zalbetia.notifications.NotifierToken

class NotifierState(val interactor: NotificationTokenRegistry) : AsyncFlagSource,
    BooleanStateProvider, PushSettings {

    /**
     * Builds the default registry from the context and the Apollo manager.
     */
    constructor(context: Context, apolloManager: ApolloManager) : this(
        interactor = DefaultNotifierRegistrationInteractor(
            context = context,
            apolloManager = apolloManager,
        ),
    )

    /**
     * The delegate is kept separately so that observeEnabled can expose its observe() while active
     * reads and writes through it.
     */
    private val activeState = StateDelegate.create(false)
    private var active by activeState
    override val isEnabled get() = active
    override val observeEnabled get() = activeState.observe()

    /**
     * A null token means none is held, and hasToken returns false.
     */
    private var token by StateDelegate.create<NotifierToken?>(null)

    override fun hasToken(): Boolean {
        return token != null
    }

    override val space = LogoutScope.User(encrypted = false)

    override fun setEnabled(enabled: Boolean) {
        active = enabled
    }

    override fun setToken(newToken: NotifierToken?) {
        token = newToken
    }

    override suspend fun refreshAsync() {
        interactor.refresh(this)
    }

    override suspend fun validateToken(cloudToken: CloudToken): Boolean {
        return interactor.register(cloudToken, this)
    }

    override suspend fun uploadToken(cloudToken: CloudToken): Boolean {
        return interactor.unregister(cloudToken, this)
    }

    /**
     * When no token is set, notifierToken is written as null. The active value mirrors isEnabled.
     */
    override fun toJson() = jsonOf(
        "active" to isEnabled,
        "notifierToken" to token?.serialize(),
    )

    /**
     * Returns the interactor's needsRefresh result for this state.
     */
    override suspend fun fetchActiveAsync(): Boolean {
        return interactor.needsRefresh(this)
    }

    /**
     * Returns the interactor's isRegistered result for this state.
     */
    override suspend fun checkEnabled(): Boolean {
        return interactor.isRegistered(this)
    }
}
