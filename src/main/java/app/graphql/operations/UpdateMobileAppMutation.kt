/*
 * Declares a GraphQL mutation that updates one mobile app, chosen by appId, and reads back its id
 * and notification flag. Apollo writes appId and mobileApp through UpdateMobileAppInputAdapter,
 * sends the document, and parses the reply into Data with UpdateMobileAppDataAdapter.
 * Data.updateMobileApp is nullable, so callers must handle a reply that carries no app object.
 */
package app.graphql.operations

import app.adapter.UpdateMobileAppDataAdapter
import app.adapter.UpdateMobileAppInputAdapter
import app.graphql.UpdateMobileAppMutation as UpdateMobileAppSelections
import app.graphql.scalar.MobileAppInput
import app.graphql.scalar.MutationType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

data class UpdateMobileAppMutation(
    val appId: String,
    val mobileApp: MobileAppInput
) : Mutation<UpdateMobileAppMutation.Data> {
    override fun adapter(): Adapter<Data> = UpdateMobileAppDataAdapter.obj()

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters
    ) {
        UpdateMobileAppInputAdapter.toJson(writer, customScalarAdapters, this)
    }

    override fun rootField(): CompiledField = CompiledField.Builder("data", MutationType.type)
        .selections(UpdateMobileAppSelections.selections)
        .build()

    /**
     * Both variables are marked non-null (ID! and MobileAppInput!) in the document, which matches
     * the non-null constructor properties appId and mobileApp.
     */
    override fun document(): String =
        "mutation UpdateMobileApp(\$appId: ID!, \$mobileApp: MobileAppInput!) { updateMobileApp(appId: \$appId, mobileApp: \$mobileApp) { id notificationsEnabled } }"

    override fun id(): String = "ede8d3388e0540f4d84ca8718834721b37cfe1438e76a5b9bdcda73882fcf527"

    override fun name(): String = "UpdateMobileApp"

    data class Data(val updateMobileApp: UpdateMobileApp?) :
        Mutation.Data

    /**
     * id is always non-null here, but notificationsEnabled may be null, so callers must handle a
     * missing flag.
     */
    data class UpdateMobileApp(
        val id: String,
        val notificationsEnabled: Boolean?
    )

    companion object
}
