/*
 * Reads and writes the top-level data of MobileConfigQuery. The single "mobileConfig" field is
 * handed to MobileConfigFlagsAdapter, wrapped by obj() for the nested object and by nullable() so
 * that a JSON null is accepted.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

import app.graphql.operations.MobileConfigQuery.Data
import app.graphql.operations.MobileConfigQuery.MobileConfig

object MobileConfigAdapter : Adapter<Data> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Data {
        var mobileConfig: MobileConfig? = null
        while (true) {
            when (reader.selectName(NAMES)) {
                0 -> {
                    mobileConfig = MobileConfigFlagsAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                }
                else -> break
            }
        }
        // There is no !! here, so mobileConfig stays null both when the value is JSON null and
        // when the key is absent.
        return Data(mobileConfig)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Data) {
        writer.name("mobileConfig")
        MobileConfigFlagsAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.mobileConfig)
    }

    private val NAMES = listOf("mobileConfig")
}
