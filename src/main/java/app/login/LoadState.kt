package app.login

/**
 * Empty and Idle carry no data, so each is a single shared instance.
 */
sealed class LoadState {
    data class Loading(val progress: Float) : LoadState()
    object Empty : LoadState()
    object Idle : LoadState()
}
