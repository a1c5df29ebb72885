/*
 * Renders a throwable's printed stack trace, including what printStackTrace adds such as causes,
 * into a single string.
 */
package app.logging

import java.io.PrintWriter
import java.io.StringWriter

fun Throwable.stackTraceToString(): String {
    // 256 is only the initial buffer capacity; the writer grows as needed.
    val sw = StringWriter(256)
    val pw = PrintWriter(sw, false)
    this.printStackTrace(pw)
    pw.flush()
    return sw.toString()
}
