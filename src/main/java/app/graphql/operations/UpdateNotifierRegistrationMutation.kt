/*
 * Declares a GraphQL mutation that sends one device registration update and reads back the stored
 * id, token and platform. The whole MobileDeviceUpdateInput travels as the single device variable,
 * written by UpdateMobileDeviceInputAdapter. UpdateMobileDeviceDataAdapter parses the reply into
 * Data, whose updateMobileDevice is null when no device comes back.
 */
package app.graphql.operations

import app.adapter.UpdateMobileDeviceDataAdapter
import app.adapter.UpdateMobileDeviceInputAdapter
import app.graphql.UpdateMobileDeviceMutation
import app.graphql.scalar.MobileDeviceUpdateInput
import app.graphql.scalar.MobilePlatform
import app.graphql.scalar.MutationType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

data class UpdateNotifierRegistrationMutation(val device: MobileDeviceUpdateInput) :
    Mutation<UpdateNotifierRegistrationMutation.Data> {
    override fun adapter(): Adapter<Data> = UpdateMobileDeviceDataAdapter.obj()

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters
    ) {
        UpdateMobileDeviceInputAdapter.toJson(writer, customScalarAdapters, this)
    }

    override fun rootField(): CompiledField =
        CompiledField.Builder("data", MutationType.type)
            .selections(UpdateMobileDeviceMutation.selections)
            .build()

    /**
     * The operation name UpdateNotifierRegistration differs from the server field
     * updateMobileDevice. The response key, and so the Data property, follows the field name and
     * not the operation name.
     */
    override fun document(): String =
        "mutation UpdateNotifierRegistration(\$device: MobileDeviceUpdateInput!) { updateMobileDevice(device: \$device) { id token platform } }"

    override fun id(): String = "6dc5be09253b1df3f94ee8e22b88bd1d2c728b1590de9daecb2a0aff84f933ab"

    override fun name(): String = "UpdateNotifierRegistration"

    data class Data(
        val updateMobileDevice: UpdateMobileDevice?
    ) : Mutation.Data

    /**
     * id and token are non-null, while platform is nullable, so a returned device that has no
     * platform still fits this type.
     */
    data class UpdateMobileDevice(
        val id: String,
        val token: String,
        val platform: MobilePlatform?
    )

    companion object
}
