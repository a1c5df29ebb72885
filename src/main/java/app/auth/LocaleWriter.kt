package app.auth

/**
 * Combines read access with loading state; attach binds it to a StateHolder.
 */
interface LocaleWriter : LocaleReader, LoadingState {
    fun attach(stateHolder: StateHolder)
}
