package app.auth

import com.nordebex.core.UiFramework

interface UserFlows : SessionStore {
    fun getUsernameFlow(): FlowAsState<String>
    fun getFirstnameFlow(): FlowAsState<String>
    /**
     * Notification status is typed here as UiFramework.
     */
    fun getNotificationStatusFlow(): FlowAsState<UiFramework>
    fun getRefreshingFlow(): FlowAsState<Boolean>
}
