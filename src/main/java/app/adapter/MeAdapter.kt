package app.adapter

import app.graphql.operations.MemberCapabilitiesQuery.MemberCapabilitiesData
import app.graphql.operations.MemberCapabilitiesQuery.MemberCapabilitiesMe
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object MeAdapter : b_2<MemberCapabilitiesData> {

    override fun b(reader: f_2, customScalarAdapters: y_2): MemberCapabilitiesData {
        var me: MemberCapabilitiesMe? = null
        while (true) {
            // Branch 0 is NAMES[0], "me"; any other result ends the loop, so the order of NAMES
            // must match these branch numbers.
            when (reader.W0(NAMES)) {
                0 -> {
                    me = d_2.d(UserActionsAdapter, false, 1, null).b(reader, customScalarAdapters)
                }
                else -> break
            }
        }
        // If "me" never appeared, me is still null and !! throws NullPointerException, so the
        // field is required.
        return MemberCapabilitiesData(me!!)
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: MemberCapabilitiesData) {
        writer.i1("me")
        d_2.d(UserActionsAdapter, false, 1, null).a(writer, customScalarAdapters, value.meCopy)
    }

    private val NAMES = listOf("me")
}
