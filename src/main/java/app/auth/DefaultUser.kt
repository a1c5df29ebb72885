/*
 * Keeps a user's profile, role, message-count, notification and access fields as observable
 * states. It hands its actions to a SyncCoordinator, passing itself along with most calls. The
 * secondary constructor builds a DefaultUserInteractor from a context, an Apollo manager and a
 * background scope. A subset of the states is also exposed as flows, and equality rests on id
 * alone.
 */
package app.auth

import android.content.Context
import com.zalbetia.notifications.Notifications
import com.nordebex.core.UserIdentityState
import kotlinx.coroutines.CoroutineScope
import apollo.support.ApolloManager
import org.json.JSONObject
import app.bridge.jsonOf

class DefaultUser(
    val interactor: SyncCoordinator
) : AppSession, SettingsView {

    /**
     * Used by callers that have no coordinator ready; it builds the default interactor from these
     * three dependencies.
     */
    constructor(
        context: Context,
        apolloManager: ApolloManager,
        backgroundScope: CoroutineScope
    ) : this(
        interactor = DefaultUserInteractor(
            context = context,
            apolloManager = apolloManager,
            backgroundScope = backgroundScope
        )
    )

    // Each property is backed by an observable state; some are also exposed as flows below.
    private val idState = StateDelegate.create("")
    /**
     * Starts empty. Because equals and hashCode use only id, do not reassign it while the instance
     * is a key in a hash-based collection. Two instances that both still hold the empty id compare
     * equal.
     */
    override var id: String by idState
    private val usernameState = StateDelegate.create("")
    override var username: String by usernameState
    private val firstnameState = StateDelegate.create("")
    override var firstname: String by firstnameState
    private val lastnameState = StateDelegate.create("")
    override var lastname: String by lastnameState
    private val companyIdentifierState = StateDelegate.create("")
    override var companyIdentifier: String by companyIdentifierState
    private val companyNameState = StateDelegate.create("")
    override var companyName: String by companyNameState

    /**
     * Both roles start as Role.EMPTY. Only currentRole has a flow, and it is what toJson reports.
     */
    private val primaryRoleState = StateDelegate.create(Role.EMPTY)
    override var primaryRole: Role by primaryRoleState
    private val currentRoleState = StateDelegate.create(Role.EMPTY)
    override var currentRole: Role by currentRoleState

    private val rolesState = StateDelegate.create<List<Role>>(emptyList())
    override var roles: List<Role> by rolesState
    /**
     * Starts at 0 and is observable through unseenMessagesCountFlow.
     */
    private val unseenMessagesCountState = StateDelegate.create(0)
    override var unseenMessagesCount: Int by unseenMessagesCountState
    /**
     * Reads Enabled until something assigns a new status, for example the interactor after
     * refreshNotificationStatus.
     */
    private val notificationStatusState = StateDelegate.create(Notifications.PermissionStatus.Enabled)
    override var notificationStatus: Notifications.PermissionStatus by notificationStatusState

    private val identificationStatusState =
        StateDelegate.create(UserIdentityState.Unknown)
    override var identificationStatus: UserIdentityState by identificationStatusState
    private val maskedIdState = StateDelegate.create("")
    override var maskedId: String by maskedIdState
    private val hasWatchlistAccessState = StateDelegate.create(false)
    override var hasWatchlistAccess: Boolean by hasWatchlistAccessState
    private val hasScorecardsAccessState = StateDelegate.create(false)
    override var hasScorecardsAccess: Boolean by hasScorecardsAccessState
    private val refreshingState = StateDelegate.create(false)
    override var refreshing: Boolean by refreshingState

    /**
     * Fixed when the instance is built. LogoutScope.User receives false, and the value never
     * changes afterwards.
     */
    override val space: LogoutScope = LogoutScope.User(false)

    /**
     * Each getter calls asFlow on every access. Username, companyIdentifier, primaryRole, roles,
     * hasScorecardsAccess and refreshing have no flow, so they must be read directly.
     */
    override val idFlow: FlowAsState<String>
        get() = idState.asFlow()
    override val firstnameFlow: FlowAsState<String>
        get() = firstnameState.asFlow()
    override val lastnameFlow: FlowAsState<String>
        get() = lastnameState.asFlow()
    override val companyNameFlow: FlowAsState<String>
        get() = companyNameState.asFlow()
    override val currentRoleFlow: FlowAsState<Role>
        get() = currentRoleState.asFlow()
    override val unseenMessagesCountFlow: FlowAsState<Int>
        get() = unseenMessagesCountState.asFlow()
    override val notificationStatusFlow: FlowAsState<Notifications.PermissionStatus>
        get() = notificationStatusState.asFlow()
    override val identificationStatusFlow: FlowAsState<UserIdentityState>
        get() = identificationStatusState.asFlow()
    override val maskedIdFlow: FlowAsState<String>
        get() = maskedIdState.asFlow()
    override val hasWatchlistAccessFlow: FlowAsState<Boolean>
        get() = hasWatchlistAccessState.asFlow()

    /**
     * The interactor's Result is returned unchanged; this class adds no retries and no error
     * mapping.
     */
    override suspend fun reload(): Result<Unit> = interactor.refresh(this)

    override suspend fun refreshMemberCaps(): Result<Unit> = interactor.refreshMemberCaps(this)

    override suspend fun refreshNotificationStatus(): Result<Unit> = interactor.refreshNotificationStatus(this)

    /**
     * Registers this instance with the interactor; detach passes the same instance back.
     */
    override fun attach() {
        interactor.attach(this)
    }

    override fun detach() {
        interactor.detach(this)
    }

    override suspend fun reportActivity(tab: String, description: String) {
        interactor.reportActivity(tab, description, this)
    }

    override fun switchRole(role: Role) {
        interactor.switchRole(role, this)
    }

    /**
     * Unlike the other actions, sync does not pass this session to the interactor.
     */
    override suspend fun sync() {
        interactor.sync()
    }

    /**
     * Returns the interactor's Boolean as is.
     */
    override suspend fun restore(): Boolean = interactor.restore(this)

    override suspend fun load() {
        interactor.load(this)
    }

    /**
     * Serializes only the current role's id and name, with no profile fields.
     */
    override fun toJson(): JSONObject =
        jsonOf("currentRoleId" to currentRole.id, "currentRoleName" to currentRole.name)

    /**
     * Accepts any UserSession with the same id, not only another DefaultUser.
     */
    override fun equals(other: Any?): Boolean =
        this === other || other is UserSession && id == other.id

    override fun hashCode(): Int = id.hashCode()
}
