package apollo.support

import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

@Suppress("UNCHECKED_CAST")
object MapAdapter : b_2<Map<String, Any?>> {

    override fun b(reader: f_2, customScalarAdapters: y_2): Map<String, Any?> {
        // The cast checks only that the value is a Map. Key and value types are not checked.
        return d_2.g.b(reader, customScalarAdapters) as Map<String, Any?>
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: Map<String, Any?>) {
        d_2.g.a(writer, customScalarAdapters, value)
    }

}
