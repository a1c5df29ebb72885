/*
 * Reads and writes the programs object of the applications query, which holds only a required
 * integer totalCount.
 */
package app.graphql.adapter

import app.applications.GetApplicationsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TotalCountAdapter: Adapter<GetApplicationsQuery.Programs> {
    private val RESPONSE_NAMES = listOf("totalCount")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsQuery.Programs {
        var totalCount: Int? = null
        while (true) {
            // totalCount is the only key selected, and the loop exits once selectName yields no
            // further key from RESPONSE_NAMES.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> totalCount = IntAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // An object without totalCount, such as {}, leaves the local null, so the !! here throws
        // NullPointerException.
        return GetApplicationsQuery.Programs(
                totalCount = totalCount!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsQuery.Programs) {
        writer.name("totalCount")
        IntAdapter.toJson(writer, customScalarAdapters, value.totalCount)
    }
}
