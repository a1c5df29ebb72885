/*
 * Builds the mutation that registers a mobile device with the server, taking a
 * MobileDeviceNewInput as its only variable. serializeVariables writes that input through
 * CreateMobileDeviceInputAdapter. The server answers with the created device's id, token and
 * platform, and CreateMobileDeviceDataAdapter parses this into Data. rootField() uses the mutation
 * root type rather than the query one, with the selections from CreateMobileDeviceMutation.
 */
package app.graphql.operations

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.adapter.CreateMobileDeviceDataAdapter
import app.adapter.CreateMobileDeviceInputAdapter
import app.graphql.CreateMobileDeviceMutation
import app.graphql.scalar.MobileDeviceNewInput
import app.graphql.scalar.MobilePlatform
import app.graphql.scalar.MutationType

class CreateNotifierRegistrationMutation(val device: MobileDeviceNewInput) :
    Mutation<CreateNotifierRegistrationMutation.Data> {
    override fun document(): String =
        "mutation CreateNotifierRegistration(\$device: MobileDeviceNewInput!) { createMobileDevice(device: \$device) { id token platform } }"

    override fun name(): String = "CreateNotifierRegistration"

    override fun id(): String = "f9fb700e0dcb765ead67195b4728cb02536923880ae1066f977139ad4a88b392"

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        CreateMobileDeviceInputAdapter.toJson(writer, customScalarAdapters, this)
    }

    override fun adapter(): Adapter<Data> = CreateMobileDeviceDataAdapter.obj()

    override fun rootField(): CompiledField =
        CompiledField
            .Builder("data", type = MutationType.type)
            .selections(CreateMobileDeviceMutation.selections)
            .build()

    /**
     * Two instances are equal when their device inputs are equal under MobileDeviceNewInput's own
     * equals. hashCode delegates to the same value, so the equals/hashCode contract holds as long
     * as that type keeps it.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateNotifierRegistrationMutation) return false

        return device == other.device
    }

    override fun hashCode(): Int = device.hashCode()

    override fun toString(): String = "CreateNotifierRegistrationMutation(device=$device)"

    /**
     * createMobileDevice may be null, while id and token inside it are required. platform may
     * still be null, so a registered device can come back without a known platform.
     */
    data class Data(val createMobileDevice: CreateMobileDevice?) :
        Mutation.Data

    data class CreateMobileDevice(val id: String, val token: String, val platform: MobilePlatform?)

    companion object
}
