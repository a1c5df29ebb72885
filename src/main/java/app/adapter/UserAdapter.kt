/*
 * Converts MeQuery's me object between JSON and MeQuery.Me, and is the entry point for the nested
 * user adapters. Scalar fields are read directly. user goes to UserDetailsAdapter and
 * switchableRoles to SwitchableRoleAdapter, each wrapped by obj() so the nested object's braces
 * are consumed around the delegate. toJson mirrors fromJson, writing the four keys in
 * RESPONSE_NAMES order with the same wrappers.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj
import app.graphql.operations.MeQuery

internal object UserAdapter : Adapter<MeQuery.Me> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MeQuery.Me {
        var id: String? = null
        var impersonator: String? = null
        var user: MeQuery.User? = null
        var switchableRoles: List<MeQuery.SwitchableRole>? = null

        loop@ while (true) {
            // Fields may arrive in any order, because selectName maps each name to its index in
            // RESPONSE_NAMES: 0 is id, 1 impersonator, 2 user and 3 switchableRoles.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> impersonator = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> user = UserDetailsAdapter.obj().fromJson(reader, customScalarAdapters)
                // list() has no nullable() wrapper, so the array must be present and every element
                // must be an object; an empty array gives an empty list.
                3 -> switchableRoles = SwitchableRoleAdapter.obj().list().fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // id, user and switchableRoles are required and throw NullPointerException through !! when
        // missing; impersonator may be null.
        return MeQuery.Me(
            id = id!!,
            impersonator = impersonator,
            user = user!!,
            switchableRoles = switchableRoles!!,
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MeQuery.Me) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("impersonator")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.impersonator)
        writer.name("user")
        UserDetailsAdapter.obj().toJson(writer, customScalarAdapters, value.user)
        writer.name("switchableRoles")
        SwitchableRoleAdapter.obj().list().toJson(writer, customScalarAdapters, value.switchableRoles)
    }

    /**
     * Changing this list's order would route values to the wrong branch, since the when matches
     * positions.
     */
    private val RESPONSE_NAMES = listOf("id", "impersonator", "user", "switchableRoles")
}
