package app.auth

import androidx.annotation.DrawableRes

/** An icon drawn from the app's drawable [resId]; its [value] is the id as text. */
data class VectorIconSource(@DrawableRes val resId: Int) : IconSource {
    override val value: String get() = resId.toString()
}
