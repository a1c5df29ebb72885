package app.auth

import androidx.annotation.StringRes

/** A [Label] read from the app's string resources. */
data class StringResource(@StringRes val resId: Int) : Label
