package app.login

/**
 * Does nothing; fills a slot that requires a callback.
 */
internal object EmptyAction : Function0<Unit> {
    override fun invoke() {}
}
