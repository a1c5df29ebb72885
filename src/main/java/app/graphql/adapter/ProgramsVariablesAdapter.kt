/*
 * Serializes only the variables of the applications query: it writes the programs argument and
 * cannot read one back.
 */
package app.graphql.adapter

import app.applications.GetApplicationsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable

object ProgramsVariablesAdapter: Adapter<GetApplicationsQuery> {
    /**
     * Any attempt to read this type from JSON throws IllegalStateException, whatever the input.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsQuery = throw IllegalStateException("Input type used in output position")

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsQuery) {
        writer.name("programs")
        // A null programs value is written as JSON null; a list such as ["a", "b"] becomes a JSON
        // array of strings.
        StringAdapter.list().nullable().toJson(writer, customScalarAdapters, value.programs)
    }
}
