package app.graphql.adapter

import app.applications.UserMessagesQuery.Data
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

object UnseenMessagesCountAdapter : b_2<Data> {

    override fun b(reader: f_2, customScalarAdapters: y_2): Data {
        var userMessagesUnseenCount: Int? = null
        while (true) {
            when (reader.W0(RESPONSE_NAMES)) {
                0 -> userMessagesUnseenCount = d_2.j.b(reader, customScalarAdapters)
                else -> break
            }
        }
        // No null check here: an absent or null count stays null instead of failing.
        return Data(
            unseenCount = userMessagesUnseenCount
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: Data) {
        // The written key differs from the model field name unseenCount.
        writer.i1("userMessagesUnseenCount")
        d_2.j.a(writer, customScalarAdapters, value.unseenCount)
    }

    private val RESPONSE_NAMES: List<String> = listOf("userMessagesUnseenCount")
}
