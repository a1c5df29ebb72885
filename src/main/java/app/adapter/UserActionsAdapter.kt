package app.adapter

import app.graphql.operations.MemberCapabilitiesQuery.MemberCapabilitiesMe
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object UserActionsAdapter : b_2<MemberCapabilitiesMe> {

    override fun b(reader: f_2, customScalarAdapters: y_2): MemberCapabilitiesMe {
        var userActions: List<String>? = null
        while (true) {
            // Branch 0 is NAMES[0], "userActions"; any other result ends the loop.
            when (reader.W0(NAMES)) {
                0 -> {
                    userActions = d_2.a(d_2.a).b(reader, customScalarAdapters)
                }
                else -> break
            }
        }
        // Throws NullPointerException when "userActions" was never read, so the list is required.
        return MemberCapabilitiesMe(userActions!!)
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: MemberCapabilitiesMe) {
        writer.i1("userActions")
        d_2.a(d_2.a).a(writer, customScalarAdapters, value.userActions)
    }

    private val NAMES = listOf("userActions")
}
