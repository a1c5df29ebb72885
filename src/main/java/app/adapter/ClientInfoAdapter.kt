/*
 * Writes the fields of a ReportUserActivityMutation value as JSON name/value pairs, using the
 * library's string adapters for each value. The adapter only serializes: decoding always throws.
 * No beginObject or endObject is called here, so the writer must already be positioned inside a
 * JSON object when toJson runs.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

import app.graphql.operations.ReportUserActivityMutation

object ClientInfoAdapter : Adapter<ReportUserActivityMutation> {

    /**
     * Always throws IllegalStateException, whatever the reader holds, so this adapter can never
     * turn a response back into the mutation value.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ReportUserActivityMutation =
            throw IllegalStateException("Input type used in output position")

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ReportUserActivityMutation) {
        // applicationId is written only when it is a Optional.Present; otherwise its key is left out
        // entirely. The seven fields below are always written.
        if (value.applicationId is Optional.Present) {
            writer.name("applicationId")
            // present() wraps StringAdapter so that it unwraps the Optional.Present and writes
            // only the inner string.
            StringAdapter.present().toJson(writer, customScalarAdapters, value.applicationId)
        }
        writer.name("canonicalDetail")
        // The remaining fields go through the plain non-null StringAdapter and are written as JSON
        // strings in this fixed order.
        StringAdapter.toJson(writer, customScalarAdapters, value.canonicalDetail)

        writer.name("detail")
        StringAdapter.toJson(writer, customScalarAdapters, value.detail)

        writer.name("platform")
        StringAdapter.toJson(writer, customScalarAdapters, value.platform)

        writer.name("tab")
        StringAdapter.toJson(writer, customScalarAdapters, value.tab)

        writer.name("type")
        StringAdapter.toJson(writer, customScalarAdapters, value.type)

        writer.name("uuid")
        StringAdapter.toJson(writer, customScalarAdapters, value.uuid)

        writer.name("version")
        StringAdapter.toJson(writer, customScalarAdapters, value.version)
    }
}
