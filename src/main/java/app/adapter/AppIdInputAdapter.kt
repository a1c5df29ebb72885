package app.adapter

import app.graphql.operations.AppDataQuery

object AppIdInputAdapter: h4.b_2<AppDataQuery> {
    override fun b(
        reader: l4.f_2,
        customScalarAdapters: h4.y_2
    ): AppDataQuery {
        // Always throws. This adapter only writes the appId variable and cannot read a query back.
        throw IllegalStateException("Input type used in output position")
    }

    override fun a(
        writer: l4.g_2,
        customScalarAdapters: h4.y_2,
        value: AppDataQuery
    ) {
        writer.i1("appId")
        h4.d_2.a.a(writer, customScalarAdapters, value.appId)
    }
}
