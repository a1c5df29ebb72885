package app.auth

import androidx.compose.runtime.Stable

/**
 * State container that can reload and report its loading state.
 */
@Stable
interface LoadingState : Reloadable {
    /**
     * Updates loading state.
     */
    fun setLoading(isLoading: Boolean)
}
