package app.adapter

import app.adapter.types.PinTouchIdAdapter
import app.graphql.operations.AppDataQuery
import app.graphql.scalar.PinTouchId

object MobileAppSettingsAdapter: h4.b_2<AppDataQuery.MobileApp> {
    /**
     * Index 0 is "pinTouchId" and index 1 is "revalidationTimeout". Keep the branches in b in step
     * with this order.
     */
    private val fieldNames = listOf("pinTouchId", "revalidationTimeout")

    override fun b(reader: l4.f_2, customScalarAdapters: h4.y_2): AppDataQuery.MobileApp {
        var pinTouchId: PinTouchId? = null
        var revalidationTimeout: Int? = null

        while(true) {
            when(reader.W0(fieldNames)) {
                0 -> pinTouchId = h4.d_2.b(PinTouchIdAdapter).b(reader, customScalarAdapters)
                1 -> revalidationTimeout = h4.d_2.j.b(reader, customScalarAdapters)
                else -> break
            }
        }

        // Arguments are positional: pinTouchId comes first, then revalidationTimeout. Both may be
        // null when their fields are absent.
        return AppDataQuery.MobileApp(pinTouchId, revalidationTimeout)
    }

    override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: AppDataQuery.MobileApp) {
        // Each name is written directly before its value. The order matches fieldNames.
        writer.i1("pinTouchId")

        h4.d_2.b(PinTouchIdAdapter).a(writer, customScalarAdapters, value.pinTouchId)
        writer.i1("revalidationTimeout")
        h4.d_2.j.a(writer, customScalarAdapters, value.revalidationTimeout)
    }
}
