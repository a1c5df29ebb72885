/*
 * Converts the mobileConfig object of MobileConfigQuery between JSON and a MobileConfig holding
 * __typename and six Boolean flags. fromJson fills one local variable per key, chosen by the index
 * that selectName reports in NAMES, and then builds the result. toJson writes the same seven keys
 * in the same order. Because the when branches are numbered by position in NAMES, adding a field
 * means changing NAMES, both methods and the constructor call together.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

import app.graphql.operations.MobileConfigQuery.MobileConfig

object MobileConfigFlagsAdapter : Adapter<MobileConfig> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MobileConfig {
        var typename: String? = null
        var isMM3Enabled: Boolean? = null
        var isVoices2Enabled: Boolean? = null
        var isSSOEnabled: Boolean? = null
        var isMobileHybridEnabled: Boolean? = null
        var isExternalLinksDisabled: Boolean? = null
        var isTextSelectionEnabled: Boolean? = null
        while (true) {
            // Keys may arrive in any order; each one maps to its position in NAMES, e.g.
            // "isSSOEnabled" is 3. A key seen twice keeps its last value.
            when (reader.selectName(NAMES)) {
                0 -> {
                    typename = StringAdapter.fromJson(reader, customScalarAdapters)
                }
                1 -> {
                    isMM3Enabled = BooleanAdapter.fromJson(reader, customScalarAdapters)
                }
                2 -> {
                    isVoices2Enabled = BooleanAdapter.fromJson(reader, customScalarAdapters)
                }
                3 -> {
                    isSSOEnabled = BooleanAdapter.fromJson(reader, customScalarAdapters)
                }
                4 -> {
                    isMobileHybridEnabled = BooleanAdapter.fromJson(reader, customScalarAdapters)
                }
                5 -> {
                    isExternalLinksDisabled = BooleanAdapter.fromJson(reader, customScalarAdapters)
                }
                6 -> {
                    isTextSelectionEnabled = BooleanAdapter.fromJson(reader, customScalarAdapters)
                }
                else -> break
            }
        }
        // All seven values are required: a key missing from the response leaves its local null,
        // and the matching !! throws NullPointerException even if every other key was read.
        return MobileConfig(typename!!, isMM3Enabled!!, isVoices2Enabled!!, isSSOEnabled!!, isMobileHybridEnabled!!, isExternalLinksDisabled!!, isTextSelectionEnabled!!)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MobileConfig) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

        writer.name("isMM3Enabled")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.isMM3Enabled)

        writer.name("isVoices2Enabled")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.isVoices2Enabled)

        writer.name("isSSOEnabled")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.isSSOEnabled)

        writer.name("isMobileHybridEnabled")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.isMobileHybridEnabled)

        writer.name("isExternalLinksDisabled")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.isExternalLinksDisabled)

        writer.name("isTextSelectionEnabled")
        BooleanAdapter.toJson(writer, customScalarAdapters, value.isTextSelectionEnabled)
    }

    /**
     * Order matters, because the branch numbers in fromJson are indexes into this list.
     */
    private val NAMES = listOf("__typename", "isMM3Enabled", "isVoices2Enabled", "isSSOEnabled", "isMobileHybridEnabled", "isExternalLinksDisabled", "isTextSelectionEnabled")
}
