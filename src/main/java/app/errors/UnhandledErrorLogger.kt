/*
 * Reports a throwable by printing a fixed label, then its stack trace.
 */
package app.errors

object UnhandledErrorLogger : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        println("Apollo: unhandled exception")
        it.printStackTrace()
    }
}
