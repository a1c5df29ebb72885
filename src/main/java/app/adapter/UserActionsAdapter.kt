/*
 * Reads and writes the Me object of MemberCapabilitiesQuery, which holds a single userActions list
 * of strings. StringAdapter.list() handles the JSON array in both directions.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list

import app.graphql.operations.MemberCapabilitiesQuery.Me

object UserActionsAdapter : Adapter<Me> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Me {
        var userActions: List<String>? = null
        while (true) {
            when (reader.selectName(NAMES)) {
                0 -> {
                    userActions = StringAdapter.list().fromJson(reader, customScalarAdapters)
                }
                else -> break
            }
        }
        // userActions is required: without that key the !! throws NullPointerException, while an
        // empty array gives an empty list.
        return Me(userActions!!)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Me) {
        writer.name("userActions")
        StringAdapter.list().toJson(writer, customScalarAdapters, value.userActions)
    }

    private val NAMES = listOf("userActions")
}
