package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object TotalCountAdapter :
    b_2<GetApplicationsWithoutSchemaIdQuery.Programs> {

    override fun b(reader: f_2, customScalarAdapters: y_2): GetApplicationsWithoutSchemaIdQuery.Programs {
        var _totalCount: Int? = null
        // Branch numbers are positions in RESPONSE_NAMES; any other value ends the loop and leaves
        // unread fields null.
        while (true) {
            when (reader.W0(RESPONSE_NAMES)) {
                0 -> _totalCount = d_2.b.b(reader, customScalarAdapters)
                else -> break
            }
        }
        // A response without totalCount fails here with a NullPointerException.
        return GetApplicationsWithoutSchemaIdQuery.Programs(
            totalCount = _totalCount!!
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: GetApplicationsWithoutSchemaIdQuery.Programs) {
        writer.i1("totalCount")
        d_2.b.a(writer, customScalarAdapters, value.totalCount)
    }

    private val RESPONSE_NAMES: List<String> = listOf("totalCount")
}
