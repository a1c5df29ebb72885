/*
 * Supplies a PlatformState whose reads return fixed values and whose writes are discarded: the
 * names are empty, the framework is PlatformNative and notifications are on. Each flow wraps the
 * current constant in a new StateDelegate. Persistence calls either succeed outright or defer to
 * PlatformStateSupport.
 */
package app.login

import app.auth.StateDelegate
import app.auth.FlowAsState
import app.auth.PlatformState
import app.auth.LogoutScope
import com.nordebex.core.UiFramework
import org.json.JSONObject

/**
 * Singleton implementation of [PlatformState] that returns fixed defaults
 * and ignores updates.
 */
internal object DefaultPlatformState : PlatformState, PlatformStateSupport {

    /**
     * Each read calls StateDelegate.create again, and the value never changes because setUsername
     * does nothing.
     */
    override val usernameFlow: FlowAsState<String>
        get() = StateDelegate.create(username).asFlow()

    /**
     * Like usernameFlow, this is rebuilt on each read from the constant firstname, so collectors
     * only ever see that one value.
     */
    override val firstnameFlow: FlowAsState<String>
        get() = StateDelegate.create(firstname).asFlow()

    /**
     * Reports success without writing anything, since no state here ever changes.
     */
    override fun save(): Result<Unit> = Result.success(Unit)

    /**
     * The super qualifier selects PlatformStateSupport's implementation for snapshot, clearState,
     * toJson and restore, so their behavior is decided there.
     */
    override fun snapshot(): LogoutScope = super<PlatformStateSupport>.snapshot()

    override fun clearState() {
        super<PlatformStateSupport>.clearState()
    }

    override val uiFrameworkFlow: FlowAsState<UiFramework>
        get() = StateDelegate.create(uiFramework).asFlow()

    override val notificationStatusFlow: FlowAsState<Boolean>
        get() = StateDelegate.create(notificationsEnabled).asFlow()

    /**
     * Not an override; uiFrameworkFlow reads it, and setUiFramework never changes it.
     */
    val uiFramework: UiFramework
        get() = UiFramework.PlatformNative

    override fun toJson(): JSONObject = super<PlatformStateSupport>.toJson()

    override suspend fun restore(): Boolean = super<PlatformStateSupport>.restore()

    override fun setUiFramework(framework: UiFramework) {}

    override val username: String
        get() = ""

    val notificationsEnabled: Boolean
        get() = true

    override val firstname: String
        get() = ""

    override fun setNotificationsEnabled(enabled: Boolean) {}

    override fun setUsername(username: String) {}

    /**
     * Like the setters, reset has nothing to clear, because every value comes from a fixed getter.
     */
    override fun reset() {}

    override fun setFirstname(firstname: String) {}
}
