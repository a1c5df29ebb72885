package app.login

import app.auth.MutableObservable
import app.auth.Observable
import app.auth.PlatformState
import app.auth.StateSnapshot
import com.nordebex.core.UiFramework
import org.json.JSONObject

/**
 * Singleton implementation of [PlatformState] that returns fixed defaults
 * and ignores updates.
 */
internal object DefaultPlatformState : PlatformState, PlatformStateSupport {

    /**
     * Each read calls MutableObservable.of again, and the value never changes because setUsername
     * does nothing.
     */
    override val usernameFlow: Observable<String>
        get() = MutableObservable.of(username).asObservable()

    override val firstnameFlow: Observable<String>
        get() = MutableObservable.of(firstname).asObservable()

    /**
     * Reports success without storing anything, since nothing here can change.
     */
    override fun save(): Result<Unit> = Result.success(Unit)

    /**
     * The qualified super call picks PlatformStateSupport's implementation of this member.
     */
    override fun snapshot(): StateSnapshot = super<PlatformStateSupport>.snapshot()

    override fun clearState() {
        super<PlatformStateSupport>.clearState()
    }

    override val uiFrameworkFlow: Observable<UiFramework>
        get() = MutableObservable.of(uiFramework).asObservable()

    override val notificationStatusFlow: Observable<Boolean>
        get() = MutableObservable.of(notificationsEnabled).asObservable()

    val uiFramework: UiFramework
        get() = UiFramework.PlatformNative

    override fun toJson(): JSONObject = super<PlatformStateSupport>.toJson()

    override suspend fun checkEnabled(): Boolean = super<PlatformStateSupport>.checkEnabled()

    /**
     * This is ignored, so uiFramework always returns PlatformNative.
     */
    override fun setUiFramework(framework: UiFramework) {}

    override val username: String
        get() = ""

    val notificationsEnabled: Boolean
        get() = true

    override val firstname: String
        get() = ""

    /**
     * This is ignored, so notificationsEnabled always reads true.
     */
    override fun setNotificationsEnabled(enabled: Boolean) {}

    override fun setUsername(username: String) {}

    override fun reset() {}

    override fun setFirstname(firstname: String) {}
}
