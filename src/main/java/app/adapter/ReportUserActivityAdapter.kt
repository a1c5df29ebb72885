/*
 * Reads and writes the result data of ReportUserActivityMutation. Its single field,
 * reportUserActivity, is the custom JsonType scalar, held as a Map<String, Any?>.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable

import app.graphql.operations.ReportUserActivityMutation.Data
import app.graphql.scalar.JsonType

object ReportUserActivityAdapter : Adapter<Data> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Data {
        var reportUserActivity: Map<String, Any?>? = null
        while (true) {
            when (reader.selectName(NAMES)) {
                0 -> {
                    // The adapter for JsonType is looked up in customScalarAdapters on each call,
                    // so how the map is parsed depends on what was registered there. nullable()
                    // accepts a JSON null, and a missing key also leaves the field null.
                    reportUserActivity = customScalarAdapters.responseAdapterFor<Map<String, Any?>>(JsonType.type).nullable().fromJson(reader, customScalarAdapters)
                }
                else -> break
            }
        }
        return Data(reportUserActivity)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Data) {
        writer.name("reportUserActivity")
        customScalarAdapters.responseAdapterFor<Map<String, Any?>>(JsonType.type).nullable().toJson(writer, customScalarAdapters, value.reportUserActivity)
    }

    private val NAMES = listOf("reportUserActivity")
}
