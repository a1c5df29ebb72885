package app.auth

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.nordebex.core.DisplayState
import com.nordebex.core.SessionFailure

/**
 * Every member except clear takes the UserState it acts on as an explicit argument.
 */
interface UserActions {
    fun parse(
        value: String,
        user: UserState
    ): Pair<Boolean, Int>
    suspend fun logout(reason: SessionFailure, user: UserState)
    suspend fun syncSettings(
        user: UserState
    )
    /**
     * Lifecycle calls come in matched pairs: start/stop, attach/detach and subscribe/unsubscribe.
     */
    fun start(user: UserState)
    suspend fun authenticate(
        context: Context,
        activity: FragmentActivity,
        first: String,
        second: String,
        third: String,
        user: UserState
    )
    suspend fun refreshMemberCaps(user: UserState): Result<Unit>
    suspend fun clear()
    fun updateFlags(
        first: Boolean,
        second: Boolean,
        user: UserState
    )
    suspend fun refresh(user: UserState): Result<Unit>
    fun updateDisplayState(
        displayState: DisplayState,
        user: UserState
    )
    suspend fun syncRoles(user: UserState)
    suspend fun login(user: UserState, context: Context, value: String, first: Boolean, second: Boolean)
    suspend fun load(user: UserState)
    fun setFlag(key: String, value: Boolean, user: UserState)
    fun detach(user: UserState)
    suspend fun requestToken(force: Boolean, user: UserState): String
    fun attach(user: UserState)
    fun subscribe(user: UserState)
    fun unsubscribe(user: UserState)
    suspend fun isAuthorized(user: UserState): Boolean
    fun stop(user: UserState)
}
