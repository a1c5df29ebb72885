/*
 * Reads and writes one application entry of the applications query, including an optional
 * navigation fragment. fromJson first collects the plain fields in one pass, then, only when
 * __typename names one of the navigation-capable types, rewinds the reader and hands the same
 * object to NavigationDataAdapter. toJson writes the plain fields and then lets
 * NavigationDataAdapter add its fields to the same object when the fragment is present.
 */
package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.possibleTypes

object EmployeeProgramAdapter: Adapter<GetApplicationsWithoutSchemaIdQuery.Application> {
    private val RESPONSE_NAMES = listOf("__typename", "id", "name", "uuid", "switchableRoles")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetApplicationsWithoutSchemaIdQuery.Application {
        var typename: String? = null
        var id: String? = null
        var name: String? = null
        var uuid: String? = null
        var switchableRoles: List<GetApplicationsWithoutSchemaIdQuery.SwitchableRole>? = null
        var onINavigationableApplication: GetApplicationsWithoutSchemaIdQuery.OnINavigationableApplication? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                2 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
                3 -> uuid = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                // Each role is read by IdNameWithoutSchemaIdAdapter inside obj(), which consumes that element's
                // braces.
                4 -> switchableRoles = IdNameWithoutSchemaIdAdapter.obj().list().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // __typename is checked before the other fields because the fragment decision below needs
        // it; a missing value fails with IllegalStateException and this message rather than a
        // NullPointerException.
        check(typename != null) {
            "__typename was not found"
        }
        // For matching types, the object is read again from the start for the fragment fields
        if (possibleTypes("EmployeeProgramApplication" , "NavigationableApplication").evaluate(customScalarAdapters.adapterContext.variables(),
                        typename, customScalarAdapters.adapterContext, null)) {
            // rewind returns to the start of the current object, so it only works with a reader
            // that can go back, and the caller must supply one. For example, typename
            // "NavigationableApplication" triggers the second read, while any other typename
            // leaves onINavigationableApplication null.
            reader.rewind()
            onINavigationableApplication = NavigationDataAdapter.fromJson(reader, customScalarAdapters)
        }
        // id, name and switchableRoles must have been present or the !! throws; uuid stays null
        // when missing or JSON null.
        return GetApplicationsWithoutSchemaIdQuery.Application(
                __typename = typename,
                id = id!!,
                name = name!!,
                uuid = uuid,
                switchableRoles = switchableRoles!!,
                onINavigationableApplication = onINavigationableApplication
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetApplicationsWithoutSchemaIdQuery.Application) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("name")
        StringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("uuid")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.uuid)
        writer.name("switchableRoles")
        IdNameWithoutSchemaIdAdapter.obj().list().toJson(writer, customScalarAdapters, value.switchableRoles)
        // The fragment's fields go into this same object, not under a nested key, matching how
        // fromJson reread them from the object's start; a null fragment writes nothing.
        value.onINavigationableApplication?.let { NavigationDataAdapter.toJson(writer, customScalarAdapters, it) }
    }
}
