/*
 * Converts the company object inside MeQuery's user between JSON and MeQuery.Company. fromJson
 * matches each field name by its position in RESPONSE_NAMES, and toJson writes the same two
 * optional strings back in that list's order.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import app.graphql.operations.MeQuery

internal object CompanyAdapter : Adapter<MeQuery.Company> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MeQuery.Company {
        var name: String? = null
        var urlName: String? = null

        loop@ while (true) {
            // selectName gives the position of the next field name in RESPONSE_NAMES, so 0 is name
            // and 1 is urlName; any other result ends the loop. A repeated key overwrites the
            // earlier value.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                1 -> urlName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // Neither field is required, so an empty object yields Company(null, null) rather than
        // failing.
        return MeQuery.Company(
            name = name,
            urlName = urlName,
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MeQuery.Company) {
        writer.name("name")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("urlName")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.urlName)
    }

    private val RESPONSE_NAMES = listOf("name", "urlName")
}
