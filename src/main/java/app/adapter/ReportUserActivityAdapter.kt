package app.adapter

import app.graphql.operations.ReportUserActivityMutation.ReportUserActivityData
import app.graphql.scalar.JsonType
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object ReportUserActivityAdapter : b_2<ReportUserActivityData> {

    override fun b(reader: f_2, customScalarAdapters: y_2): ReportUserActivityData {
        var reportUserActivity: Map<String, Any?>? = null
        while (true) {
            when (reader.W0(NAMES)) {
                0 -> {
                    // The value adapter is looked up in customScalarAdapters for JsonType.type, so
                    // decoding depends on what is registered for that scalar.
                    reportUserActivity = d_2.b(customScalarAdapters.h<Map<String, Any?>>(JsonType.type)).b(reader, customScalarAdapters)
                }
                else -> break
            }
        }
        // There is no !! here: a missing field leaves reportUserActivity null, and that null is
        // passed on.
        return ReportUserActivityData(reportUserActivity)
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: ReportUserActivityData) {
        writer.i1("reportUserActivity")
        d_2.b(customScalarAdapters.h<Map<String, Any?>>(JsonType.type)).a(writer, customScalarAdapters, value.reportUserActivity)
    }

    private val NAMES = listOf("reportUserActivity")
}
