/*
 * Converts the primaryRole object nested in MeQuery's user between JSON and MeQuery.PrimaryRole,
 * which has a required id and an optional name. UserDetailsAdapter calls it through
 * obj().nullable(), so a JSON null role never reaches fromJson.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import app.graphql.operations.MeQuery

internal object PrimaryRoleAdapter : Adapter<MeQuery.PrimaryRole> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MeQuery.PrimaryRole {
        var id: String? = null
        var name: String? = null

        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // id is read with StringAdapter, which expects a string token, while name uses
                // NullableStringAdapter and accepts JSON null.
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // A missing id makes !! throw NullPointerException; a missing name simply stays null.
        return MeQuery.PrimaryRole(
            id = id!!,
            name = name,
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MeQuery.PrimaryRole) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("name")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
    }

    private val RESPONSE_NAMES = listOf("id", "name")
}
