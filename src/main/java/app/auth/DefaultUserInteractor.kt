/*
 * Each network call runs inside runCatching, and its Result passes through rethrowIfCancelled, so
 * cancellation propagates while other failures become a failed Result or a log entry. Results are
 * written onto the SettingsView passed in, and persistSafely saves it after refresh, switchRole
 * and load. The only mutable state is pollingJob, which attach starts and detach or sync cancel.
 */
package app.auth

import android.content.Context
import apollo.support.ApolloManager
import app.applications.UserMessagesQuery
import app.coroutines.rethrowIfCancelled
import app.graphql.operations.MeQuery
import app.graphql.operations.MemberCapabilitiesQuery
import app.graphql.operations.ReportUserActivityMutation
import app.graphql.operations.UpdateMobileAppMutation
import app.graphql.scalar.MobileAppInput
import app.logging.AppLogger
import com.apollographql.apollo3.api.Optional
import com.nordebex.core.UserIdentityState
import com.nordebex.util.DeviceInfo
import com.zalbetia.notifications.Notifications
import java.util.UUID
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The user's operations against the GraphQL server: profile and roles from MeQuery, capabilities
 * from MemberCapabilitiesQuery, the notification status sent with UpdateMobileAppMutation, polling
 * of the unseen messages, activity reports and the role switch. The current role is what the user
 * file stores.
 */
class DefaultUserInteractor(
    context: Context,
    private val apolloManager: ApolloManager,
    private val backgroundScope: CoroutineScope,
) : SyncCoordinator {

    private val notifications = Notifications(context.applicationContext)

    private var pollingJob: Job? = null

    override suspend fun refresh(user: SettingsView): Result<Unit> = runCatching {
        // refreshing stays true for the whole call, and the finally block clears it even when the
        // query or a mapping step throws.
        user.refreshing = true
        try {
            val response = apolloManager.service.query(MeQuery()).execute()
            // A server that answers with errors does not know the signed-in user.
            if (response.hasErrors()) user.identificationStatus = UserIdentityState.Unidentified
            // After a response with errors, dataAssertNoErrors throws, so the user is left
            // Unidentified and the call returns a failed Result without touching the profile
            // fields.
            val me = response.dataAssertNoErrors.me
            user.id = me.user.id
            user.username = me.user.username.orEmpty()
            user.firstname = me.user.firstname.orEmpty()
            user.lastname = me.user.lastname.orEmpty()
            user.companyIdentifier = me.user.company.urlName.orEmpty()
            user.companyName = me.user.company.name.orEmpty()
            user.primaryRole = Role(me.user.primaryRoleId, me.user.primaryRole?.name.orEmpty())
            user.roles = me.switchableRoles.map { Role(it.id, it.name.orEmpty()) }
            // A restored role stays while the user still has it.
            if (user.currentRole !in user.roles) {
                // When the current role is no longer switchable, it falls back to the primary
                // role, taken from roles when an entry equals it.
                user.currentRole = user.roles.firstOrNull { it == user.primaryRole } ?: user.primaryRole
            }
            user.maskedId = me.id
            user.identificationStatus = UserIdentityState.Identified
            user.persistSafely()
        } finally {
            user.refreshing = false
        }
    }.rethrowIfCancelled()

    override suspend fun refreshMemberCaps(user: SettingsView): Result<Unit> = runCatching {
        val actions = apolloManager.service.query(MemberCapabilitiesQuery()).execute().dataAssertNoErrors.me.userActions
        // Each flag is true only when the server lists that exact action string; a failed query
        // leaves both flags as they were.
        user.hasScorecardsAccess = "VIEW_SCORECARDS" in actions
        user.hasWatchlistAccess = "VIEW_WATCHLIST" in actions
    }.rethrowIfCancelled()

    override suspend fun refreshNotificationStatus(user: SettingsView): Result<Unit> = runCatching {
        val status = notifications.getPermission()
        // The local status is set before the mutation, so it stays updated even when sending it to
        // the server fails.
        user.notificationStatus = status
        val input = MobileAppInput(notificationsEnabled = Optional.present(status == Notifications.PermissionStatus.Enabled))
        apolloManager.service.mutation(UpdateMobileAppMutation(MOBILE_APP_ID, input)).execute().dataAssertNoErrors
        Unit
    }.rethrowIfCancelled()

    override fun attach(user: SettingsView) {
        // A second attach while polling runs does nothing, so only one poll loop exists; a
        // cancelled or finished job lets a new one start.
        if (pollingJob?.isActive == true) return
        pollingJob = backgroundScope.launch {
            while (isActive) {
                runCatching {
                    apolloManager.queryService.query(UserMessagesQuery()).execute().dataAssertNoErrors.unseenCount
                }.rethrowIfCancelled()
                    .onSuccess { count -> user.unseenMessagesCount = count ?: 0 }
                    .onFailure { AppLogger.logError("failed to fetch unseen messages", it) }
                // The wait follows every attempt, failed or not, giving one query per minute;
                // cancelling from detach or sync ends the loop here.
                delay(UNSEEN_MESSAGES_INTERVAL)
            }
        }
    }

    override fun detach(user: SettingsView) {
        pollingJob?.cancel()
        pollingJob = null
    }

    override suspend fun reportActivity(tab: String, description: String, user: SettingsView) {
        // Failures are logged, not returned, so a caller never sees a failed report; each call
        // sends a fresh random uuid.
        runCatching {
            val mutation = ReportUserActivityMutation(
                canonicalDetail = description,
                detail = description,
                platform = PLATFORM,
                tab = tab,
                type = ACTIVITY_TYPE,
                uuid = UUID.randomUUID().toString(),
                version = DeviceInfo.shared.versionName,
            )
            apolloManager.service.mutation(mutation).execute().dataAssertNoErrors
        }.rethrowIfCancelled().onFailure { AppLogger.logError("failed to report user activity", it) }
    }

    override fun switchRole(role: Role, user: SettingsView) {
        // A role the user cannot switch to, or the current one, is ignored, and nothing is saved.
        if (role !in user.roles || role == user.currentRole) return
        user.currentRole = role
        user.persistSafely()
    }

    override suspend fun sync() {
        pollingJob?.cancel()
        pollingJob = null
    }

    override suspend fun restore(user: SettingsView): Boolean {
        // Returns false when nothing is stored or currentRoleId is missing or empty; optString
        // gives "" for a missing key, so a missing name becomes "".
        val json = user.valueJson ?: return false
        val roleId = json.optString("currentRoleId")
        if (roleId.isEmpty()) return false
        user.currentRole = Role(roleId, json.optString("currentRoleName"))
        return true
    }

    override suspend fun load(user: SettingsView) {
        user.persistSafely()
    }

    private companion object {
        const val MOBILE_APP_ID = "mm3"
        const val PLATFORM = "ANDROID"
        const val ACTIVITY_TYPE = "MOBILE_NAVIGATION"
        val UNSEEN_MESSAGES_INTERVAL = 1.minutes
    }
}
