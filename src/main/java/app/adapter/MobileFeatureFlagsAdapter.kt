/*
 * Reads and writes FeatureFlagsQuery's data object, whose one field holds the flags as a map. The
 * map is decoded by the adapter registered for the JsonType custom scalar. That adapter is looked
 * up from customScalarAdapters on every call, so the client's configuration decides how the map's
 * values are converted.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import app.graphql.operations.FeatureFlagsQuery
import app.graphql.scalar.JsonType

/**
 * The wire key is "mobileFeatureFlags" but the Kotlin property is mobileFeatureFlags.
 * Renaming only one side breaks the mapping.
 */
internal object MobileFeatureFlagsAdapter : Adapter<FeatureFlagsQuery.Data> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): FeatureFlagsQuery.Data {
        var mobileFeatureFlags: Map<String, Any?>? = null

        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // responseAdapterFor finds the scalar adapter by JsonType.type; the same lookup in
                // toJson keeps both directions on one converter.
                0 -> mobileFeatureFlags = customScalarAdapters.responseAdapterFor<Map<String, Any?>>(
                    JsonType.type,
                ).fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // The flags field is required: if the key is absent, !! throws NullPointerException.
        return FeatureFlagsQuery.Data(
            mobileFeatureFlags = mobileFeatureFlags!!,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: FeatureFlagsQuery.Data,
    ) {
        writer.name("mobileFeatureFlags")
        customScalarAdapters.responseAdapterFor<Map<String, Any?>>(JsonType.type)
            .toJson(writer, customScalarAdapters, value.mobileFeatureFlags)
    }

    private val RESPONSE_NAMES = listOf("mobileFeatureFlags")
}
