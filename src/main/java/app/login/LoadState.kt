package app.login

/**
 * Finished and Idle carry no data, so each is a single shared instance.
 */
sealed class LoadState {
    data class Loading(val progress: Float) : LoadState()
    object Finished : LoadState()
    object Idle : LoadState()
}
