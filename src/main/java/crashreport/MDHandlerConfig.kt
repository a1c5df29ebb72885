/*
 * Holds what MDHandler.push applies: a changed currentRole id causes reapplication, and
 * firstRunTimestamp stands in when no crash is recorded.
 */
package crashreport

import app.auth.Role
import kotlinx.datetime.Instant

data class MDHandlerConfig(
    val companyId: String,
    val companyName: String,
    val currentRole: Role,
    val primaryRole: Role,
    val enableIntercept: Boolean,
    val firstRunTimestamp: Instant,
)
