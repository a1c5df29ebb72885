package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object PageInfoAdapter2: b_2<GetApplicationsWithoutSchemaIdQuery.PageInfo> {
    private val FIELD_NAMES = listOf("endCursor", "hasNextPage", "__typename")

    override fun b(reader: f_2, customScalarAdapters: y_2): GetApplicationsWithoutSchemaIdQuery.PageInfo {
        var endCursor: String? = null
        var hasNextPage: Boolean? = null
        var __typename: String? = null
        while (true) {
            when (reader.W0(FIELD_NAMES)) {
                // endCursor uses d_2.i and may be null; hasNextPage and __typename are required.
                0 -> endCursor = d_2.i.b(reader, customScalarAdapters)
                1 -> hasNextPage = d_2.f.b(reader, customScalarAdapters)
                2 -> __typename = d_2.a.b(reader, customScalarAdapters)
                else -> break
            }
        }

        // If hasNextPage or __typename is missing, its !! throws NullPointerException; a null
        // endCursor passes through.
        return GetApplicationsWithoutSchemaIdQuery.PageInfo(
            endCursor = endCursor,
            hasNextPage = hasNextPage!!,
            __typename = __typename!!
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: GetApplicationsWithoutSchemaIdQuery.PageInfo) {
        // Written in FIELD_NAMES order, null endCursor included.
        writer.i1("endCursor")
        d_2.i.a(writer, customScalarAdapters, value.endCursor)
        writer.i1("hasNextPage")
        d_2.f.a(writer, customScalarAdapters, value.hasNextPage)
        writer.i1("__typename")
        d_2.a.a(writer, customScalarAdapters, value.__typename)
    }

}
