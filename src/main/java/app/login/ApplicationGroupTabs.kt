package app.login

import app.auth.ApplicationGroup

/** The tabs of a group's applications; the settings offer reordering when there are more than two. */
val ApplicationGroup.tabs get() = applications.flatMap { it.tabs }
