/*
 * Reads and writes the top-level data of MemberCapabilitiesQuery. Its only field, "me", is
 * delegated to UserActionsAdapter, and obj() wraps that adapter to handle the nested JSON object.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.graphql.operations.MemberCapabilitiesQuery.Data
import app.graphql.operations.MemberCapabilitiesQuery.Me

object MeAdapter : Adapter<Data> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Data {
        var me: Me? = null
        while (true) {
            // selectName gives the index of the matched key in NAMES, so any result other than 0
            // ends the loop.
            when (reader.selectName(NAMES)) {
                0 -> {
                    me = UserActionsAdapter.obj().fromJson(reader, customScalarAdapters)
                }
                else -> break
            }
        }
        // If the "me" key never appeared, me!! throws NullPointerException, because Data requires
        // a non-null Me.
        return Data(me!!)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Data) {
        writer.name("me")
        UserActionsAdapter.obj().toJson(writer, customScalarAdapters, value.me)
    }

    private val NAMES = listOf("me")
}
