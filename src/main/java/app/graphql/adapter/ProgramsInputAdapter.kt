/*
 * Serialises the programs value of the query without a schema id, and works only in the writing
 * direction.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable

import app.applications.GetApplicationsWithoutSchemaIdQuery

object ProgramsInputAdapter : Adapter<GetApplicationsWithoutSchemaIdQuery> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery {
        // Reading is refused outright, so this adapter must not be passed where a response is
        // parsed.
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery) {
        writer.name("programs")
        // A null programs value is written as JSON null. Otherwise it is written as an array of
        // strings, e.g. ["a", "b"], inside an object the caller has opened.
        StringAdapter.list().nullable().toJson(writer, customScalarAdapters, value.programs)
    }
}
