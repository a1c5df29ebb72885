package app.auth

import com.zalbetia.notifications.CloudToken

/**
 * Token state contract. The token operations suspend and return a Boolean result.
 */
interface NotifierContract : EncryptedPersistable {
    fun hasToken(): Boolean

    suspend fun refreshAsync()

    suspend fun validateToken(cloudToken: CloudToken): Boolean

    suspend fun uploadToken(cloudToken: CloudToken): Boolean

    suspend fun fetchActiveAsync(): Boolean
}
