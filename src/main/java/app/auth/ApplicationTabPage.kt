/*
 * Holds one tab page: its id, label, report type, and an optional static URL path, report id and
 * schema. Two pages are equal only when all six constructor fields match.
 */
package app.auth

import com.nordebex.core.ReportSchema
import com.nordebex.core.ReportType

class ApplicationTabPage(
    override val id: String,
    private val label: Label,
    private val type: ReportType,
    private val staticUrlPath: String?,
    private val reportId: String?,
    private val schema: ReportSchema?
) : Identifiable<String> {

    fun getReportId() = reportId
    fun getStaticUrlPath() = staticUrlPath
    fun getType() = type
    fun getSchema() = schema

    /**
     * Built from the type prefix and the report id, not from label. A null reportId leaves only
     * the prefix, so prefix "R-" with id "42" gives "R-42", and with no id gives "R-".
     */
    val labelText: String
        get() = "${type.prefix}${reportId.orEmpty()}"

    /**
     * Compares every constructor field, including the private label. Keep it in step with hashCode
     * so that equal pages always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ApplicationTabPage) return false
        if (id != other.id) return false
        if (label != other.label) return false
        if (type != other.type) return false
        if (staticUrlPath != other.staticUrlPath) return false
        if (reportId != other.reportId) return false
        if (schema != other.schema) return false

        return true
    }

    /**
     * Mixes the same six fields as equals with the usual 31 multiplier. A null optional field adds
     * 0, so a missing schema and an absent path hash the same way.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (staticUrlPath?.hashCode() ?: 0)
        result = 31 * result + (reportId?.hashCode() ?: 0)
        result = 31 * result + (schema?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ApplicationTabPage(id=$id, label=$label, type=$type, staticURLPath=$staticUrlPath, reportId=$reportId, schema=$schema)"
    }
}
