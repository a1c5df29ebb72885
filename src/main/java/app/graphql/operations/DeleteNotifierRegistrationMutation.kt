/*
 * Builds the mutation that removes one registered mobile device, identified by deviceId, and
 * reports the outcome as a nullable Boolean. DeviceInputAdapter writes the deviceId variable and
 * RemoveMobileDeviceDataAdapter parses the reply. The selection set comes from
 * RemoveMobileDeviceMutation under the mutation root type. Equality, hashing and toString depend
 * only on deviceId.
 */
package app.graphql.operations

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.adapter.DeviceInputAdapter
import app.adapter.RemoveMobileDeviceDataAdapter
import app.graphql.RemoveMobileDeviceMutation
import app.graphql.scalar.MutationType

class DeleteNotifierRegistrationMutation(val deviceId: String) :
    Mutation<DeleteNotifierRegistrationMutation.Data> {
    /**
     * removeMobileDevice is selected as a scalar with no sub-selection, which is why Data holds a
     * plain Boolean rather than a nested object.
     */
    override fun document(): String =
        "mutation DeleteNotifierRegistration(\$deviceId: ID!) { removeMobileDevice(deviceId: \$deviceId) }"

    override fun name(): String = "DeleteNotifierRegistration"

    override fun id(): String = "ddcbbc20402795fc4bba32b369f049bca90755cdf9fbc42f47f88fef5e2ddb2b"

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        DeviceInputAdapter.toJson(writer, customScalarAdapters, this)
    }

    override fun adapter(): Adapter<Data> = RemoveMobileDeviceDataAdapter.obj()

    override fun rootField(): CompiledField =
        CompiledField
            .Builder("data", type = MutationType.type)
            .selections(RemoveMobileDeviceMutation.selections)
            .build()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeleteNotifierRegistrationMutation) return false

        return deviceId == other.deviceId
    }

    override fun hashCode(): Int = deviceId.hashCode()

    override fun toString(): String = "DeleteNotifierRegistrationMutation(deviceId=$deviceId)"

    /**
     * The field is nullable, so callers need to treat null as a separate case from false.
     */
    data class Data(val removeMobileDevice: Boolean?) : Mutation.Data

    companion object
}
