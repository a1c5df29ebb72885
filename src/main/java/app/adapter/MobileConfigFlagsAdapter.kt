package app.adapter

import app.graphql.operations.MobileConfigQuery.MobileConfigInfo
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object MobileConfigFlagsAdapter : b_2<MobileConfigInfo> {

    override fun b(reader: f_2, customScalarAdapters: y_2): MobileConfigInfo {
        var typename: String? = null
        var isMM3Enabled: Boolean? = null
        var isVoices2Enabled: Boolean? = null
        var isSSOEnabled: Boolean? = null
        var isMobileHybridEnabled: Boolean? = null
        var isExternalLinksDisabled: Boolean? = null
        var isTextSelectionEnabled: Boolean? = null
        while (true) {
            // Branch numbers are positions in NAMES, from 0 for "__typename" to 6 for
            // "isTextSelectionEnabled". Reordering NAMES without renumbering would store values in
            // the wrong fields.
            when (reader.W0(NAMES)) {
                0 -> {
                    typename = d_2.a.b(reader, customScalarAdapters)
                }
                1 -> {
                    isMM3Enabled = d_2.f.b(reader, customScalarAdapters)
                }
                2 -> {
                    isVoices2Enabled = d_2.f.b(reader, customScalarAdapters)
                }
                3 -> {
                    isSSOEnabled = d_2.f.b(reader, customScalarAdapters)
                }
                4 -> {
                    isMobileHybridEnabled = d_2.f.b(reader, customScalarAdapters)
                }
                5 -> {
                    isExternalLinksDisabled = d_2.f.b(reader, customScalarAdapters)
                }
                6 -> {
                    isTextSelectionEnabled = d_2.f.b(reader, customScalarAdapters)
                }
                else -> break
            }
        }
        // All seven fields are required; any one the loop left null makes its !! throw
        // NullPointerException.
        return MobileConfigInfo(typename!!, isMM3Enabled!!, isVoices2Enabled!!, isSSOEnabled!!, isMobileHybridEnabled!!, isExternalLinksDisabled!!, isTextSelectionEnabled!!)
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: MobileConfigInfo) {
        // Fields are written in the same order as NAMES, starting with "__typename".
        writer.i1("__typename")
        d_2.a.a(writer, customScalarAdapters, value.typename)

        writer.i1("isMM3Enabled")
        d_2.f.a(writer, customScalarAdapters, value.isMM3Enabled)

        writer.i1("isVoices2Enabled")
        d_2.f.a(writer, customScalarAdapters, value.isVoices2Enabled)

        writer.i1("isSSOEnabled")
        d_2.f.a(writer, customScalarAdapters, value.isSSOEnabled)

        writer.i1("isMobileHybridEnabled")
        d_2.f.a(writer, customScalarAdapters, value.isMobileHybridEnabled)

        writer.i1("isExternalLinksDisabled")
        d_2.f.a(writer, customScalarAdapters, value.isExternalLinksDisabled)

        writer.i1("isTextSelectionEnabled")
        d_2.f.a(writer, customScalarAdapters, value.isTextSelectionEnabled)
    }

    private val NAMES = listOf("__typename", "isMM3Enabled", "isVoices2Enabled", "isSSOEnabled", "isMobileHybridEnabled", "isExternalLinksDisabled", "isTextSelectionEnabled")
}
