/*
 * Stores the crash-free window: rating eligibility needs strictly more time than this since the
 * last crash.
 */
package crashreport

import kotlin.time.Duration
import kotlin.time.Duration.Companion.days

val crashWindow: Duration = 10.days
