package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object ProgramsInputAdapter : b_2<GetApplicationsWithoutSchemaIdQuery> {

    /**
     * Reading is never supported; this adapter only writes.
     */
    override fun b(reader: f_2, customScalarAdapters: y_2): GetApplicationsWithoutSchemaIdQuery {
        throw IllegalStateException("Input type used in output position")
    }

    /**
     * Only the programs value is written.
     */
    override fun a(writer: g_2, customScalarAdapters: y_2, value: GetApplicationsWithoutSchemaIdQuery) {
        writer.i1("programs")
        d_2.b(d_2.a(d_2.a)).a(writer, customScalarAdapters, value.programs)
    }
}
