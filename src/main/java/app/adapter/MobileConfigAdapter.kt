package app.adapter

import app.graphql.operations.MobileConfigQuery.MobileConfigData
import app.graphql.operations.MobileConfigQuery.MobileConfigInfo
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object MobileConfigAdapter : b_2<MobileConfigData> {

    override fun b(reader: f_2, customScalarAdapters: y_2): MobileConfigData {
        var mobileConfig: MobileConfigInfo? = null
        while (true) {
            when (reader.W0(NAMES)) {
                0 -> {
                    mobileConfig = d_2.b(d_2.d(MobileConfigFlagsAdapter, false, 1, null)).b(reader, customScalarAdapters)
                }
                else -> break
            }
        }
        // There is no !! here: mobileConfig stays null when the field is absent, and the data is
        // built with null.
        return MobileConfigData(mobileConfig)
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: MobileConfigData) {
        writer.i1("mobileConfig")
        // This uses the same adapter chain as the read path, so a change to one side must be
        // mirrored in the other.
        d_2.b(d_2.d(MobileConfigFlagsAdapter, false, 1, null)).a(writer, customScalarAdapters, value.mobileConfig)
    }

    private val NAMES = listOf("mobileConfig")
}
