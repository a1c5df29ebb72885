/*
 * Declares suspending push-token operations, each taking PushSettings. Create and update also take
 * a CloudToken, and most of the operations return Boolean.
 */
package app.auth

import com.zalbetia.notifications.CloudToken

interface NotificationTokenRegistry {
    suspend fun restore(settings: PushSettings): Boolean

    suspend fun disable(settings: PushSettings): Boolean

    suspend fun registerWithCloudProvider(settings: PushSettings)

    suspend fun create(
        cloudToken: CloudToken,
        settings: PushSettings,
    ): Boolean

    suspend fun update(
        cloudToken: CloudToken,
        settings: PushSettings,
    ): Boolean
}
