/*
 * Reads and writes the mobileApp settings object of AppDataQuery. It holds a PinTouchId value from
 * PinTouchIdAdapter and an Int revalidationTimeout. Both fields are nullable, so fromJson builds
 * the object even when either name is missing, and toJson writes JSON null for a null property.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable

import app.adapter.types.PinTouchIdAdapter
import app.graphql.operations.AppDataQuery
import app.graphql.scalar.PinTouchId

object MobileAppSettingsAdapter: Adapter<AppDataQuery.MobileApp> {
    /**
     * Index 0 is "pinTouchId" and index 1 is "revalidationTimeout". Keep the branches in fromJson in step
     * with this order.
     */
    private val fieldNames = listOf("pinTouchId", "revalidationTimeout")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AppDataQuery.MobileApp {
        // Both start as null and stay null for a missing name, so {"revalidationTimeout": 30}
        // yields pinTouchId = null and revalidationTimeout = 30.
        var pinTouchId: PinTouchId? = null
        var revalidationTimeout: Int? = null

        while(true) {
            when(reader.selectName(fieldNames)) {
                0 -> pinTouchId = PinTouchIdAdapter.nullable().fromJson(reader, customScalarAdapters)
                // NullableIntAdapter accepts either a JSON number or JSON null here.
                1 -> revalidationTimeout = NullableIntAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        return AppDataQuery.MobileApp(pinTouchId, revalidationTimeout)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AppDataQuery.MobileApp) {
        // Fields are written in the same order as fieldNames, although fromJson accepts them in
        // any order.
        writer.name("pinTouchId")

        PinTouchIdAdapter.nullable().toJson(writer, customScalarAdapters, value.pinTouchId)
        writer.name("revalidationTimeout")
        NullableIntAdapter.toJson(writer, customScalarAdapters, value.revalidationTimeout)
    }
}
