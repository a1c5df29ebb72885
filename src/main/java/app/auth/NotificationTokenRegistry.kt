package app.auth

import com.zalbetia.notifications.CloudToken

/**
 * PushSettings is passed to every call rather than fixed when the registry is created.
 */
interface NotificationTokenRegistry {
    suspend fun isRegistered(settings: PushSettings): Boolean

    suspend fun needsRefresh(settings: PushSettings): Boolean

    suspend fun refresh(settings: PushSettings)

    suspend fun register(
        cloudToken: CloudToken,
        settings: PushSettings,
    ): Boolean

    suspend fun unregister(
        cloudToken: CloudToken,
        settings: PushSettings,
    ): Boolean
}
