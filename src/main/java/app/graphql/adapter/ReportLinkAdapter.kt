package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable

import app.applications.GetApplicationsWithoutSchemaIdQuery
import app.schema.PageTypeEnum
import app.schema.adapter.PageTypeEnumAdapter

object ReportLinkAdapter: Adapter<GetApplicationsWithoutSchemaIdQuery.OnExperienceProgramPage> {
    private val FIELD_NAMES = listOf("type", "reportId")

    /**
     * Called from PageItemWithoutSchemaIdAdapter only when the type name is ExperienceProgramPage.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery.OnExperienceProgramPage {
        var type: PageTypeEnum? = null
        var reportId: String? = null
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> type = PageTypeEnumAdapter.nullable().fromJson(reader, customScalarAdapters)
                1 -> reportId = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // type may stay null, whether absent or read as null through IntAdapter; reportId is required
        // and throws NullPointerException when missing.
        return GetApplicationsWithoutSchemaIdQuery.OnExperienceProgramPage(
            type = type,
            reportId = reportId!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery.OnExperienceProgramPage) {
        // No object is opened here, so these keys land beside __typename, id and name from
        // PageItemWithoutSchemaIdAdapter.
        writer.name("type")
        PageTypeEnumAdapter.nullable().toJson(writer, customScalarAdapters, value.type)
        writer.name("reportId")
        StringAdapter.toJson(writer, customScalarAdapters, value.reportId)
    }

}
