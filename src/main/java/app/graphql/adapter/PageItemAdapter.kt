/*
 * Converts a page node between JSON and Node2: a required __typename, id and name, plus an
 * optional ExperienceProgramPage fragment. fromJson reads the three common keys first. Only when
 * the type name matches does it rewind and let ReportAdapter read the fragment fields from the
 * same object. toJson writes the common keys, then lets ReportAdapter add the fragment's keys
 * without a nested object.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

import app.applications.GetApplicationsQuery.OnExperienceProgramPage
import app.applications.GetApplicationsQuery.Node2

object PageItemAdapter : Adapter<Node2> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Node2 {
        var _typename: String? = null
        var _id: String? = null
        var _name: String? = null
        var onExperienceProgramPage: OnExperienceProgramPage? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
                2 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // The type name must be known before the fragment test, so its absence is reported here
        // with a clear message.
        if (_typename == null) {
            throw IllegalStateException("__typename was not found")
        }
        // When the concrete type matches, rewind and read the page fragment from the same object
        if (possibleTypes("ExperienceProgramPage").evaluate(customScalarAdapters.adapterContext.variables(), _typename, customScalarAdapters.adapterContext, null)) {
            // Only the exact name "ExperienceProgramPage" matches. A node typed "ArticlePage"
            // skips this step and keeps onExperienceProgramPage null.
            reader.rewind()
            onExperienceProgramPage = ReportAdapter.fromJson(reader, customScalarAdapters)
        }
        // id and name are required through !!, while the fragment stays null for other types.
        return Node2(
            __typename = _typename!!,
            id = _id!!,
            name = _name!!,
            onExperienceProgramPage = onExperienceProgramPage
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Node2) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("name")
        StringAdapter.toJson(writer, customScalarAdapters, value.name)
        // When the fragment is null, only the three common keys are written.
        val onExperienceProgramPage = value.onExperienceProgramPage
        if (onExperienceProgramPage != null) {
            ReportAdapter.toJson(writer, customScalarAdapters, onExperienceProgramPage)
        }
    }

    /**
     * Positions here are the branch numbers in fromJson.
     */
    private val RESPONSE_NAMES: List<String> = listOf("__typename", "id", "name")
}
