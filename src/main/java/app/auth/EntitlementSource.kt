/*
 * Screen host that also exposes the restore state as an observable flow.
 */
package app.auth

import com.nordebex.core.RestoreState

interface EntitlementSource : ScreenHost {
    fun observeRestoreState(): FlowAsState<RestoreState>
}
