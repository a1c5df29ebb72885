/*
 * Reads and writes the programs object of the without-schema-id applications query, which carries
 * a single integer, totalCount. fromJson reads it at position 0 of RESPONSE_NAMES, and toJson
 * writes it back under the same key.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

import app.applications.GetApplicationsWithoutSchemaIdQuery

object TotalCountWithoutSchemaIdAdapter :
    Adapter<GetApplicationsWithoutSchemaIdQuery.Programs> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery.Programs {
        var _totalCount: Int? = null
        // Branch numbers are positions in RESPONSE_NAMES; any other value ends the loop and leaves
        // unread fields null.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // For example, {"totalCount":12} sets 12 here, and fromJson returns
                // Programs(totalCount = 12).
                0 -> _totalCount = IntAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // A response without totalCount fails here with a NullPointerException.
        return GetApplicationsWithoutSchemaIdQuery.Programs(
            totalCount = _totalCount!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery.Programs) {
        writer.name("totalCount")
        IntAdapter.toJson(writer, customScalarAdapters, value.totalCount)
    }

    /**
     * This list has one name, so fromJson has only branch 0. Adding a field means adding its name
     * here and a matching branch there.
     */
    private val RESPONSE_NAMES: List<String> = listOf("totalCount")
}
