/*
 * Shares one Throwable callback, UnhandledErrorLogger by default, replaceable only inside this
 * object.
 */
package app.errors

object ErrorHandlers {
    private val defaultHandler = UnhandledErrorLogger

    var handler: (Throwable) -> Unit = defaultHandler
        private set
}
