/*
 * Converts one entry of the user's switchableRoles array between JSON and MeQuery.SwitchableRole.
 * UserAdapter wraps it in obj().list(), so every array element must be an object. This adapter
 * handles only the fields inside each element: a required id and an optional name.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import app.graphql.operations.MeQuery

internal object SwitchableRoleAdapter : Adapter<MeQuery.SwitchableRole> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MeQuery.SwitchableRole {
        var id: String? = null
        var name: String? = null

        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // Branch indexes match RESPONSE_NAMES: 0 reads id as a string, and 1 reads name
                // while allowing JSON null.
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // A role element without an id throws NullPointerException through !!, which aborts
        // parsing of the whole list.
        return MeQuery.SwitchableRole(
            id = id!!,
            name = name,
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MeQuery.SwitchableRole) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("name")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)
    }

    private val RESPONSE_NAMES = listOf("id", "name")
}
