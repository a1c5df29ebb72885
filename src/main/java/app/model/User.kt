package app.model

import android.content.Context
import app.auth.AppRepository
import app.auth.UserSession

/** The signed-in user as the application switcher reads it. */
typealias User = UserSession

suspend fun reportActivity(user: UserSession, appRepository: AppRepository?, description: String, context: Context) =
    app.auth.reportActivity(user, appRepository, description, context)
