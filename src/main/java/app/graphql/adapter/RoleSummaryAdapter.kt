package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object RoleSummaryAdapter :
    b_2<GetApplicationsWithoutSchemaIdQuery.RootApplication> {

    /**
     * Here __typename is read last and no type test follows it, so no fragment is ever read.
     */
    override fun b(reader: f_2, customScalarAdapters: y_2): GetApplicationsWithoutSchemaIdQuery.RootApplication {
        var _id: String? = null
        var _name: String? = null
        var _uuid: String? = null
        var _typename: String? = null
        while (true) {
            when (reader.W0(RESPONSE_NAMES)) {
                0 -> _id = d_2.a.b(reader, customScalarAdapters)
                1 -> _name = d_2.a.b(reader, customScalarAdapters)
                2 -> _uuid = d_2.i.b(reader, customScalarAdapters)
                3 -> _typename = d_2.a.b(reader, customScalarAdapters)
                else -> break
            }
        }
        // Only uuid may be absent; a missing id, name or __typename throws NullPointerException.
        return GetApplicationsWithoutSchemaIdQuery.RootApplication(
            id = _id!!,
            name = _name!!,
            uuid = _uuid,
            typename = _typename!!
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: GetApplicationsWithoutSchemaIdQuery.RootApplication) {
        writer.i1("id")
        d_2.a.a(writer, customScalarAdapters, value.id)
        writer.i1("name")
        d_2.a.a(writer, customScalarAdapters, value.name)
        writer.i1("uuid")
        d_2.i.a(writer, customScalarAdapters, value.uuid)
        writer.i1("__typename")
        d_2.a.a(writer, customScalarAdapters, value.typename)
    }

    /**
     * Order must match the branch numbers in b.
     */
    private val RESPONSE_NAMES: List<String> = listOf("id", "name", "uuid", "__typename")
}
