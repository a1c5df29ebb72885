/*
 * Callback that returns Unit and does nothing, usable as a placeholder action.
 */
package app.login

internal object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
