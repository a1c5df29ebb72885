/*
 * Reads and writes the navigation fragment of the applications query: its only field, navigation,
 * is a nested object handed to NodesAdapter through obj(), which handles that object's braces
 * while this adapter works inside the enclosing one.
 */
package app.graphql.adapter

import app.applications.GetApplicationsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

object NavigationAdapter: Adapter<GetApplicationsQuery.OnINavigationableApplication> {
    private val RESPONSE_NAMES = listOf("navigation")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsQuery.OnINavigationableApplication {
        var navigation: GetApplicationsQuery.Navigation? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> navigation = NodesAdapter.obj().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // navigation is required, so an object without that key fails here with
        // NullPointerException rather than yielding a fragment without navigation.
        return GetApplicationsQuery.OnINavigationableApplication(
                navigation = navigation!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsQuery.OnINavigationableApplication) {
        writer.name("navigation")
        NodesAdapter.obj().toJson(writer, customScalarAdapters, value.navigation)
    }
}
