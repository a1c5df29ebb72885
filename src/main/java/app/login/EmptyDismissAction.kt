/*
 * A stateless no-op callback; passing it as a handler makes the event do nothing.
 */
package app.login

internal object EmptyDismissAction : Function0<Unit> {
    override fun invoke() {}
}
