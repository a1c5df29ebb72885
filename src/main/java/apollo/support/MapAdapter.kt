/*
 * Reads and writes a GraphQL JSON value as a string-keyed map by delegating to AnyAdapter and
 * casting its result.
 */
package apollo.support

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter


@Suppress("UNCHECKED_CAST")
object MapAdapter : Adapter<Map<String, Any?>> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Map<String, Any?> {
        // Only the Map type is checked at runtime: a JSON object passes, while a non-object value
        // such as a list fails here with ClassCastException.
        return AnyAdapter.fromJson(reader, customScalarAdapters) as Map<String, Any?>
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Map<String, Any?>) {
        AnyAdapter.toJson(writer, customScalarAdapters, value)
    }

}
