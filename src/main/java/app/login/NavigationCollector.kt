/*
 * Collects the selected application and calls reportActivity with the session, the group source,
 * an empty string and the context on every emission, null included. The emitted value itself is
 * never read.
 */
package app.login

import android.content.Context
import app.auth.AppSession
import app.auth.GroupApplication
import app.auth.SessionStateSource
import app.auth.reportActivity
import kotlinx.coroutines.flow.FlowCollector

internal class NavigationCollector(
    private val user: AppSession,
    private val applicationGroupCollection: SessionStateSource,
    private val context: Context
) : FlowCollector<GroupApplication?> {
    override suspend fun emit(value: GroupApplication?) {
        reportActivity(user, applicationGroupCollection, "", context)
    }
}
