/*
 * Converts one switchable role between its JSON object and a SwitchableRole value. fromJson reads
 * the id and name strings by their positions in RESPONSE_NAMES, and toJson writes them back in the
 * same order.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

import app.applications.GetApplicationsWithoutSchemaIdQuery.SwitchableRole

object IdNameWithoutSchemaIdAdapter :
    Adapter<SwitchableRole> {

    /**
     * Both id and name are required; a role missing either throws NullPointerException.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SwitchableRole {
        var id: String? = null
        var name: String? = null
        while (true) {
            // selectName gives the position of the next known key in RESPONSE_NAMES. Any other
            // result ends the loop, so a field that was never seen stays null.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return SwitchableRole(
            id = id!!,
            name = name!!
        )
    }

    /**
     * No beginObject or endObject is called here, so the caller must have opened the enclosing
     * object before these keys are written.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SwitchableRole) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("name")
        StringAdapter.toJson(writer, customScalarAdapters, value.name)
    }

    /**
     * Index 0 is id and 1 is name, as the branches in fromJson expect.
     */
    private val RESPONSE_NAMES: List<String> = listOf("id", "name")
}
