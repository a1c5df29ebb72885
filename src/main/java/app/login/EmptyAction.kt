/*
 * Action that does nothing when invoked, for callers needing a non-null callback.
 */
package app.login

internal object EmptyAction : () -> Unit {
    override fun invoke() { }
}
