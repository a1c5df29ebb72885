package app.login

import app.auth.AppSelection
import app.auth.Role
import app.auth.SessionStateSource

val SessionStateSource.applicationIdsByRole get() = observeApplicationTabOrder()

fun SessionStateSource.recentApplications(role: Role): List<AppSelection> = getRecentApplications(role)
