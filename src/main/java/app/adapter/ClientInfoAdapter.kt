package app.adapter

import app.graphql.operations.ReportUserActivityMutation
import h4.b_2
import h4.d_2
import h4.q0_2
import h4.y_2
import l4.f_2
import l4.g_2

object ClientInfoAdapter : b_2<ReportUserActivityMutation> {

    /**
     * Only writing is supported; reading this type always throws.
     */
    override fun b(reader: f_2, customScalarAdapters: y_2): ReportUserActivityMutation =
            throw IllegalStateException("Input type used in output position")

    override fun a(writer: g_2, customScalarAdapters: y_2, value: ReportUserActivityMutation) {
        // applicationId is written only when it is a q0_2.c_2; otherwise its key is left out
        // entirely. The seven fields below are always written.
        if (value.applicationId is q0_2.c_2) {
            writer.i1("applicationId")
            d_2.e(d_2.a).a(writer, customScalarAdapters, value.applicationId)
        }
        writer.i1("canonicalDetail")
        d_2.a.a(writer, customScalarAdapters, value.canonicalDetail)

        writer.i1("detail")
        d_2.a.a(writer, customScalarAdapters, value.detail)

        writer.i1("platform")
        d_2.a.a(writer, customScalarAdapters, value.platform)

        writer.i1("tab")
        d_2.a.a(writer, customScalarAdapters, value.tab)

        writer.i1("type")
        d_2.a.a(writer, customScalarAdapters, value.type)

        writer.i1("uuid")
        d_2.a.a(writer, customScalarAdapters, value.uuid)

        writer.i1("version")
        d_2.a.a(writer, customScalarAdapters, value.version)
    }
}
