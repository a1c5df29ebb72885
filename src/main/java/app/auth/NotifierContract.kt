/*
 * Persisted contract for notification registration: reports whether a token is held and suspends
 * to register, update or disable.
 */
package app.auth

import com.zalbetia.notifications.CloudToken

interface NotifierContract : EncryptedPersistable {
    fun hasToken(): Boolean

    suspend fun registerWithCloudProvider()

    suspend fun createRegistration(cloudToken: CloudToken): Boolean

    suspend fun updateRegistration(cloudToken: CloudToken): Boolean

    suspend fun disable(): Boolean
}
