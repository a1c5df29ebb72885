/*
 * Converts the GraphQL enum scalars and input objects of the mobile-device operations to and from
 * JSON for Apollo. The three enum adapters read a string, map it through fromRawValue and write
 * rawValue back, so a value survives a round trip. The three input adapters only write. Each emits
 * its field names and values into an object the caller has already opened, as obj() does, and
 * reading one throws.
 */
package app.adapter.types

import app.graphql.scalar.ActionPlanAction
import app.graphql.scalar.MobileAppInput
import app.graphql.scalar.MobileDeviceNewInput
import app.graphql.scalar.MobileDeviceUpdateInput
import app.graphql.scalar.MobilePlatform
import app.graphql.scalar.PinTouchId
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.present

object ActionPlanActionAdapter : Adapter<ActionPlanAction> {
    /**
     * A JSON null makes nextString() return null and the !! throw NullPointerException, so these
     * enum fields must arrive as strings.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ActionPlanAction =
        ActionPlanAction.fromRawValue(reader.nextString()!!)

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ActionPlanAction) {
        writer.value(value.rawValue)
    }
}

object PinTouchIdAdapter : Adapter<PinTouchId> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PinTouchId =
        PinTouchId.fromRawValue(reader.nextString()!!)

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: PinTouchId) {
        writer.value(value.rawValue)
    }
}

object MobilePlatformAdapter : Adapter<MobilePlatform> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MobilePlatform =
        MobilePlatform.fromRawValue(reader.nextString()!!)

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MobilePlatform) {
        writer.value(value.rawValue)
    }
}

/** Input objects are written only; an Optional field goes out only when it is Present. */
object MobileDeviceNewInputAdapter : Adapter<MobileDeviceNewInput> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MobileDeviceNewInput =
        throw IllegalStateException("Input type used in output position")

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MobileDeviceNewInput) {
        // token has no Optional wrapper, so its key is written on every call and a caller must
        // always supply it.
        writer.name("token")
        StringAdapter.toJson(writer, customScalarAdapters, value.token)
        // Absent leaves the key out, while Optional.present(null) writes "platform": null, so
        // leaving a value out and sending null stay distinct.
        if (value.platform is Optional.Present) {
            writer.name("platform")
            // present() unwraps the Present value, and nullable() writes JSON null for a null
            // platform before MobilePlatformAdapter would write rawValue.
            MobilePlatformAdapter.nullable().present().toJson(writer, customScalarAdapters, value.platform)
        }
        if (value.label is Optional.Present) {
            writer.name("label")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.label)
        }
    }
}

object MobileDeviceUpdateInputAdapter : Adapter<MobileDeviceUpdateInput> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MobileDeviceUpdateInput =
        throw IllegalStateException("Input type used in output position")

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MobileDeviceUpdateInput) {
        // Both tokens are required and always written, oldToken first and then newToken; there are
        // no optional fields.
        writer.name("oldToken")
        StringAdapter.toJson(writer, customScalarAdapters, value.oldToken)
        writer.name("newToken")
        StringAdapter.toJson(writer, customScalarAdapters, value.newToken)
    }
}

object MobileAppInputAdapter : Adapter<MobileAppInput> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MobileAppInput =
        throw IllegalStateException("Input type used in output position")

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MobileAppInput) {
        // Every field here is Optional, so an input with both fields Absent writes no keys and
        // becomes an empty object once wrapped; MobileAppInput(notificationsEnabled =
        // Optional.present(true)) writes only "notificationsEnabled": true.
        if (value.badgeCount is Optional.Present) {
            writer.name("badgeCount")
            NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.badgeCount)
        }
        if (value.notificationsEnabled is Optional.Present) {
            writer.name("notificationsEnabled")
            NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, value.notificationsEnabled)
        }
    }
}
