/*
 * Keeps this device's push-notification registration on a GraphQL backend in step with the cloud
 * messaging token, storing the outcome in PushSettings. registerWithCloudProvider watches the
 * token flow and, when the settings are not already enabled for the emitted token, retries the
 * settings' own update or create registration. create, update and disable send Apollo mutations,
 * then write the returned registration id and enabled flag into the settings and persist them.
 * restore rebuilds the settings from stored JSON without any network call. These methods log and
 * return false on failure rather than throwing.
 */
package app.auth

import android.content.Context
import apollo.support.ApolloManager
import app.graphql.operations.CreateNotifierRegistrationMutation
import app.graphql.operations.DeleteNotifierRegistrationMutation
import app.graphql.operations.UpdateNotifierRegistrationMutation
import app.graphql.scalar.MobileDeviceNewInput
import app.graphql.scalar.MobileDeviceUpdateInput
import app.graphql.scalar.MobilePlatform
import app.logging.AppLogger
import com.apollographql.apollo3.api.Optional.Present
import com.zalbetia.notifications.CloudToken
import com.zalbetia.notifications.Notifications
import com.zalbetia.notifications.NotifierToken
import com.nordebex.core.NotifierResponseMissingException
import com.nordebex.util.DeviceInfo
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

internal class DefaultNotifierRegistrationInteractor(
    context: Context,
    private val apolloManager: ApolloManager
) : NotificationTokenRegistry {

    private val notifications = Notifications(context.applicationContext)

    /**
     * Needs an existing token, because the server is sent both the old and the new serialized
     * token; only the cloud token is swapped, so the other token fields carry over.
     */
    override suspend fun update(token: CloudToken, settings: PushSettings): Boolean {
        val oldToken = settings.token
        if (oldToken == null) {
            AppLogger.logWarning("Could not update registration, missing old token")
            return false
        }
        val newToken = oldToken.copy(cloudToken = token)

        val mobileDeviceUpdateInput = MobileDeviceUpdateInput(
            oldToken = oldToken.serialize(),
            newToken = newToken.serialize()
        )

        return try {
            val result = apolloManager.service.mutation(UpdateNotifierRegistrationMutation(mobileDeviceUpdateInput)).execute()

            // GraphQL errors or a missing id land in the catch and return false, leaving settings
            // as they were.
            val id = result.dataAssertNoErrors.updateMobileDevice?.id ?: throw NotifierResponseMissingException()

            settings.token = newToken.copy(registrationId = id)
            settings.isEnabled = true
            settings.persistSafely()
            true
        } catch (e: Exception) {
            AppLogger.logError("Failed to update notifier registration", e)
            false
        }
    }

    override suspend fun registerWithCloudProvider(settings: PushSettings) {
        notifications.observableCloudToken
            .onStart { notifications.initIfNeeded() }
            .onEach { token ->
                val isEnabled = settings.isEnabled && settings.token?.cloudToken == token
                if (!isEnabled) {
                    setCloudProviderToken(settings, token)
                }
            }
            .catch { AppLogger.logError("Error while trying to register a new device identifier", it) }.collect()
    }

    private suspend fun setCloudProviderToken(settings: PushSettings, token: CloudToken) {
        val minDelay = 10.seconds
        var currentAttempt = 0
        // retry the token registration a few times with a growing delay
        do {
            // Throws if the coroutine was cancelled, so a cancelled caller stops retrying before
            // the next network call.
            currentCoroutineContext().ensureActive()
            val success = if (settings.hasToken()) {
                settings.updateRegistration(token)
            } else {
                settings.createRegistration(token)
            }

            if (!success) {
                // 2 shl n is 2^(n+1), so failures wait 20, 40 and 80 seconds; the loop makes at
                // most three attempts and waits even after the third failure.
                val delay = minDelay * (2 shl currentAttempt)
                delay(delay)
                currentAttempt += 1
            }
        } while (!success && currentAttempt < 3)
    }

    override suspend fun restore(settings: PushSettings): Boolean {
        // Missing JSON or an unreadable token returns false with settings untouched; a missing
        // "active" key reads as false.
        val valueJson = settings.valueJson ?: return false
        val isActive = valueJson.optBoolean("active")
        val token = NotifierToken.from(valueJson.optString("notifierToken")) ?: return false
        settings.isEnabled = isActive
        settings.token = token
        return true
    }

    override suspend fun disable(settings: PushSettings): Boolean {
        // With no stored token there is nothing to delete, so no request is sent.
        val token = settings.token?.serialize() ?: return false

        return try {
            apolloManager.service.mutation(DeleteNotifierRegistrationMutation(token)).execute()
                .dataAssertNoErrors

            // Only the flag is cleared; the token stays, which update still requires.
            settings.isEnabled = false
            settings.persistSafely()
            true
        } catch (e: Exception) {
            AppLogger.logError("Failed to disable notifier registration", e)
            false
        }
    }

    override suspend fun create(token: CloudToken, settings: PushSettings): Boolean {
        // A fresh token with a fixed bundle id; its registration id is filled in from the server's
        // reply below.
        val newToken = NotifierToken(token, bundleId = "com.zalbetia.mobile.vf")

        val mobileDeviceInput = MobileDeviceNewInput(
            newToken.serialize(),
            Present(MobilePlatform.ANDROID),
            label = Present(DeviceInfo.shared.name)
        )

        return try {
            val result = apolloManager.service.mutation(CreateNotifierRegistrationMutation(mobileDeviceInput)).execute()

            val id = result.dataAssertNoErrors.createMobileDevice?.id ?: throw NotifierResponseMissingException()

            settings.token = newToken.copy(registrationId = id)
            settings.isEnabled = true
            settings.persistSafely()
            true
        } catch (e: Exception) {
            AppLogger.logError("Failed to create notifier registration", e)
            false
        }
    }
}
