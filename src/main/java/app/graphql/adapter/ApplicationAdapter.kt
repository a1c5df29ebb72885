/*
 * Converts one application object of the applications query between JSON and the Application
 * model. fromJson first gathers the known keys into locals and requires __typename. For navigable
 * types it then rewinds and re-reads the same object through NavigationAdapter. toJson writes the
 * fields in RESPONSE_NAMES order, then lets NavigationAdapter add its fields to the same object.
 * Neither method opens or closes the enclosing JSON object, so the caller must supply those
 * braces, as obj() does here for each role.
 */
package app.graphql.adapter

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

import app.applications.GetApplicationsQuery.Application
import app.applications.GetApplicationsQuery.OnINavigationableApplication
import app.applications.GetApplicationsQuery.SwitchableRole

object ApplicationAdapter :
    Adapter<Application> {

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Application {
        var _typename: String? = null
        var _id: String? = null
        var _name: String? = null
        var uuid : String? = null
        var _switchableRoles: List<SwitchableRole>? = null
        var onINavigationableApplication: OnINavigationableApplication? = null
        // selectName matches keys by name, so the input order does not matter. It returns the
        // key's position in RESPONSE_NAMES, and the else branch leaves the loop once it reports no
        // further key from that list.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
                2 -> _name = StringAdapter.fromJson(reader, customScalarAdapters)
                3 -> uuid = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                // Each role is its own JSON object, so IdNameAdapter is wrapped by obj() before
                // list() reads the array.
                4 -> _switchableRoles = IdNameAdapter.obj().list().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // The type test below depends on __typename, so a missing one fails here with a clear
        // message rather than later as a NullPointerException.
        if (_typename == null) {
            throw IllegalStateException("__typename was not found")
        }
        // When the concrete type matches, rewind and read the navigation fragment from the same object
        if (possibleTypes("EmployeeProgramApplication", "NavigationableApplication").evaluate(customScalarAdapters.adapterContext.variables(), _typename, customScalarAdapters.adapterContext, null)) {
            // For example, __typename "NavigationableApplication" matches, and the reader returns
            // to the start of this object. A value such as "SomeApplication" does not match, and
            // onINavigationableApplication stays null.
            reader.rewind()
            onINavigationableApplication = NavigationAdapter.fromJson(reader, customScalarAdapters)
        }
        // id, name and switchableRoles are required, and the !! throws NullPointerException if any
        // key was absent. uuid and the fragment may stay null.
        return Application(
            __typename = _typename!!,
            id = _id!!,
            name = _name!!,
            uuid = uuid,
            switchableRoles = _switchableRoles!!,
            onINavigationableApplication = onINavigationableApplication
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Application) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("name")
        StringAdapter.toJson(writer, customScalarAdapters, value.name)
        writer.name("uuid")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.uuid)
        writer.name("switchableRoles")
        IdNameAdapter.obj().list().toJson(writer, customScalarAdapters, value.switchableRoles)
        // No key is written for the fragment itself. NavigationAdapter writes its fields into the
        // same object, and nothing is added when the fragment is null.
        val onINavigationableApplication = value.onINavigationableApplication
        if (onINavigationableApplication != null) {
            NavigationAdapter.toJson(writer, customScalarAdapters, onINavigationableApplication)
        }
    }

    /**
     * Keep in step with the branch numbers in fromJson and the keys written in toJson.
     */
    private val RESPONSE_NAMES: List<String> = listOf("__typename", "id", "name", "uuid", "switchableRoles")
}
