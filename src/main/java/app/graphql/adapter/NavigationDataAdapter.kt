/*
 * Reads and writes the part of an application that carries navigation, which holds only the
 * navigation object. The value under the navigation key is delegated to NavigationNodesAdapter
 * through obj(), which opens and closes that nested object. The nodes list below it is therefore
 * read entirely by that adapter, in both directions.
 */
package app.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.applications.GetApplicationsWithoutSchemaIdQuery

object NavigationDataAdapter: Adapter<GetApplicationsWithoutSchemaIdQuery.OnINavigationableApplication> {
    private val FIELD_NAMES = listOf("navigation")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery.OnINavigationableApplication {
        var navigation: GetApplicationsWithoutSchemaIdQuery.Navigation? = null
        // Any key other than navigation reaches the else branch, so the loop stops there.
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> navigation = NavigationNodesAdapter.obj().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // navigation is required, so a missing key makes !! throw NullPointerException.
        return GetApplicationsWithoutSchemaIdQuery.OnINavigationableApplication(
            navigation = navigation!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery.OnINavigationableApplication) {
        writer.name("navigation")
        NavigationNodesAdapter.obj().toJson(writer, customScalarAdapters, value.navigation)
    }

}
