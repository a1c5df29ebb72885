/*
 * Converts the experience-program page fragment of the applications query, which carries an
 * optional page type, a required report id and an optional schema id. fromJson reads the three
 * keys in any order inside an object whose braces the caller handles, and toJson writes them back
 * in a fixed order, always including the nullable keys.
 */
package app.graphql.adapter

import app.applications.GetApplicationsQuery
import app.schema.PageTypeEnum
import app.schema.adapter.PageTypeEnumAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable

object ReportAdapter: Adapter<GetApplicationsQuery.OnExperienceProgramPage> {
    private val RESPONSE_NAMES = listOf("type", "reportId", "schemaId")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsQuery.OnExperienceProgramPage {
        var type: PageTypeEnum? = null
        var reportId: String? = null
        var schemaId: String? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // nullable() turns a JSON null into a null type instead of passing it to
                // PageTypeEnumAdapter.
                0 -> type = PageTypeEnumAdapter.nullable().fromJson(reader, customScalarAdapters)
                1 -> reportId = StringAdapter.fromJson(reader, customScalarAdapters)
                2 -> schemaId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Only reportId is enforced with !!, so a page without it throws NullPointerException;
        // type and schemaId stay null when their keys are missing.
        return GetApplicationsQuery.OnExperienceProgramPage(
                type = type,
                reportId = reportId!!,
                schemaId = schemaId
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsQuery.OnExperienceProgramPage) {
        writer.name("type")
        // The same nullable wrapper is used for writing, so a null type is emitted as JSON null
        // rather than reaching PageTypeEnumAdapter.
        PageTypeEnumAdapter.nullable().toJson(writer, customScalarAdapters, value.type)
        writer.name("reportId")
        StringAdapter.toJson(writer, customScalarAdapters, value.reportId)
        writer.name("schemaId")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.schemaId)
    }
}
