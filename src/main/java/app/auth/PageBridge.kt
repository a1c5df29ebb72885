package app.auth

import com.nordebex.core.DisplayState
import com.nordebex.util.Availability
import kotlinx.datetime.Instant

/**
 * Makes the status, server and credentials inherited from Session writable, and adds the
 * remaining state the interactor writes.
 */
interface PageBridge : Session, LoadingState {

    override var status: LoginState

    override var expressServer: ExpressServer?

    override var localCredentials: LocalCredentials

    override var internetStatus: Availability

    var tutorialCallouts: TutorialCallouts

    var onboardStatus: DisplayState

    var recentAccessToken: String?

    var refreshing: Boolean

    fun setFirstRunTimestamp(timestamp: Instant)

    fun setLastAppUsageTimestamp(timestamp: Instant?)
}
