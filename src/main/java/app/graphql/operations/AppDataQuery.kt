/*
 * Builds the query that reads the pinTouchId setting and the revalidation timeout of one mobile
 * app, chosen by appId. Apollo's runtime sends document() along with the variables that
 * serializeVariables writes through AppIdInputAdapter. It then parses the reply with
 * AppDataAdapter into Data. Equality, hashing and toString all depend only on appId, so two
 * instances built for the same app are interchangeable, for example as cache or dedup keys.
 */
package app.graphql.operations

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.adapter.AppDataAdapter
import app.adapter.AppIdInputAdapter
import app.graphql.MobileAppSettingsQuery
import app.graphql.scalar.PinTouchId
import app.graphql.scalar.QueryType

class AppDataQuery(val appId: String) : Query<AppDataQuery.Data> {
    /**
     * The escaped dollar signs stop Kotlin from treating $appId as a string template, so the
     * server receives the GraphQL variable name literally.
     */
    override fun document(): String =
        "query AppDataGQL(\$appId: ID!) { mobileApp(appId: \$appId) { pinTouchId revalidationTimeout } }"

    override fun name(): String = "AppDataGQL"

    override fun id(): String = "8b0aa3f02fdd4a47009d644a7d0d7e6c3a728b7eb4d8d6c7eed25f305de08c89"

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // Passes the whole operation to the adapter, which reads appId from it to produce the
        // variables object.
        AppIdInputAdapter.toJson(writer, customScalarAdapters, this)
    }

    override fun adapter(): Adapter<Data> = AppDataAdapter.obj()

    override fun rootField(): CompiledField =
        CompiledField
            .Builder("data", type = QueryType.type)
            .selections(MobileAppSettingsQuery.selections)
            .build()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppDataQuery) return false
        if (appId != other.appId) return false
        return true
    }

    override fun hashCode(): Int = appId.hashCode()

    override fun toString(): String = "AppDataGQLQuery(appId=$appId)"

    /**
     * mobileApp and both of its fields are nullable, so callers must handle a missing app as well
     * as missing individual settings.
     */
    data class Data(val mobileApp: MobileApp?) : Query.Data

    data class MobileApp(val pinTouchId: PinTouchId?, val revalidationTimeout: Int?)

    companion object
}
