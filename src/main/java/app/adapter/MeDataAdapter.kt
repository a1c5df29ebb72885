/*
 * Maps MeQuery response data to and from MeQuery.Data, delegating the "me" object to UserAdapter
 * wrapped in obj(). fromJson collects that one field in a selectName loop and rejects a response
 * without it. toJson writes the name, then the nested user object.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import app.graphql.operations.MeQuery

internal object MeDataAdapter : Adapter<MeQuery.Data> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): MeQuery.Data {
        var me: MeQuery.Me? = null

        // Only index 0 has a branch; every other selectName result breaks out of the labelled
        // loop.
        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> me = UserAdapter.obj().fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // me!! throws a NullPointerException when "me" was never selected.
        return MeQuery.Data(
            me = me!!,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: MeQuery.Data,
    ) {
        writer.name("me")
        UserAdapter.obj().toJson(writer, customScalarAdapters, value.me)
    }

    /**
     * Index 0 is "me", matching the only branch in fromJson.
     */
    private val RESPONSE_NAMES = listOf("me")
}
