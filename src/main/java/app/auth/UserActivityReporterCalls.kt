package app.auth

import android.content.Context

/** The activity report under the name and argument names the role picker calls it with. */
object UserActivityReporter {
    suspend fun reportActivity(
        navController: UserSession,
        applicationGroupCollection: AppRepository?,
        action: String,
        context: Context,
    ) = app.auth.reportActivity(navController, applicationGroupCollection, action, context)
}
