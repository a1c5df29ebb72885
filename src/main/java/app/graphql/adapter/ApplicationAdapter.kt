package app.graphql.adapter

import app.applications.GetApplicationsQuery.Application2
import app.applications.GetApplicationsQuery.OnINavigationableApplication
import app.applications.GetApplicationsQuery.SwitchableRole
import h4.b_2
import h4.d_2
import h4.l_2
import h4.y_2
import l4.f_2
import l4.g_2

object ApplicationAdapter :
    b_2<Application2> {

    override fun b(reader: f_2, customScalarAdapters: y_2): Application2 {
        var _typename: String? = null
        var _id: String? = null
        var _name: String? = null
        var uuid : String? = null
        var _switchableRoles: List<SwitchableRole>? = null
        var onINavigationableApplication: OnINavigationableApplication? = null
        while (true) {
            // Branch numbers match the positions in RESPONSE_NAMES, so reordering that list
            // without renumbering assigns values to the wrong fields.
            when (reader.W0(RESPONSE_NAMES)) {
                0 -> _typename = d_2.a.b(reader, customScalarAdapters)
                1 -> _id = d_2.a.b(reader, customScalarAdapters)
                2 -> _name = d_2.a.b(reader, customScalarAdapters)
                3 -> uuid = d_2.i.b(reader, customScalarAdapters)
                4 -> _switchableRoles = d_2.a(d_2.d(IdNameAdapter2, false, 1, null)).b(reader, customScalarAdapters)
                else -> break
            }
        }
        // Checked before the type test below, so a missing __typename fails with this message
        // rather than inside that test.
        if (_typename == null) {
            throw IllegalStateException("__typename was not found")
        }
        // When the concrete type matches, rewind and read the navigation fragment from the same object
        if (l_2.a(l_2.c("EmployeeProgramApplication", "NavigationableApplication"), customScalarAdapters.f().c(), _typename, customScalarAdapters.f(), null)) {
            reader.X0()
            onINavigationableApplication = NavigationAdapter.b(reader, customScalarAdapters)
        }
        // id, name, __typename and switchableRoles are required; uuid and the fragment may stay
        // null.
        return Application2(
            typename = _typename!!,
            id = _id!!,
            name = _name!!,
            uuid = uuid,
            switchableRoles = _switchableRoles!!,
            onINavigationableApplication = onINavigationableApplication
        )
    }

    /**
     * Fragment fields are written after the base fields, and only when the fragment was read for
     * this object.
     */
    override fun a(writer: g_2, customScalarAdapters: y_2, value: Application2) {
        writer.i1("__typename")
        d_2.a.a(writer, customScalarAdapters, value.typename)
        writer.i1("id")
        d_2.a.a(writer, customScalarAdapters, value.id)
        writer.i1("name")
        d_2.a.a(writer, customScalarAdapters, value.name)
        writer.i1("uuid")
        d_2.i.a(writer, customScalarAdapters, value.uuid)
        writer.i1("switchableRoles")
        d_2.a(d_2.d(IdNameAdapter2, false, 1, null)).a(writer, customScalarAdapters, value.switchableRoles)
        val onINavigationableApplication = value.onINavigationableApplication
        if (onINavigationableApplication != null) {
            NavigationAdapter.a(writer, customScalarAdapters, onINavigationableApplication)
        }
    }

    /**
     * Keep in step with the branch numbers in b and the keys written in a.
     */
    private val RESPONSE_NAMES: List<String> = listOf("__typename", "id", "name", "uuid", "switchableRoles")
}
