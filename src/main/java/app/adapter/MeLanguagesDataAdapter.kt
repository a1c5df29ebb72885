/*
 * Reads and writes LanguageQuery's data object, which combines the current user, handled by
 * LanguageCodeAdapter, with the list of available languages, handled by LanguageItemAdapter.
 * Wrappers built from obj, nullable and list describe each field's JSON shape. The same chains are
 * used in both directions, so reads and writes agree.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import app.graphql.operations.LanguageQuery

internal object MeLanguagesDataAdapter : Adapter<LanguageQuery.Data> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): LanguageQuery.Data {
        var me: LanguageQuery.Me? = null
        var languages: List<LanguageQuery.Language?>? = null

        loop@ while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // obj() opens and closes the nested me object around LanguageCodeAdapter's field
                // loop; there is no nullable wrapper, so me must be an object.
                0 -> me = LanguageCodeAdapter.obj().fromJson(reader, customScalarAdapters)
                // Read the chain from the inside out: each element is an object or null, and the
                // array itself may be null. For example "languages": [ {...}, null ] yields a
                // two-item list whose second item is null.
                1 -> languages = LanguageItemAdapter
                    .obj().nullable().list().nullable()
                    .fromJson(reader, customScalarAdapters)

                else -> break@loop
            }
        }

        // me is required, and a response without it throws NullPointerException here. A missing
        // languages key just leaves the list null.
        return LanguageQuery.Data(
            me = me!!,
            languages = languages,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: LanguageQuery.Data,
    ) {
        writer.name("me")
        LanguageCodeAdapter.obj().toJson(writer, customScalarAdapters, value.me)
        writer.name("languages")
        LanguageItemAdapter
            .obj().nullable().list().nullable()
            .toJson(writer, customScalarAdapters, value.languages)
    }

    private val RESPONSE_NAMES = listOf("me", "languages")
}
