package app.graphql.adapter

import app.applications.GetApplicationsWithoutSchemaIdQuery
import h4.b_2
import h4.d_2
import h4.y_2
import l4.f_2
import l4.g_2

/**
 * Holds only the navigation field; there is no __typename check here.
 */
object NavigationDataAdapter: b_2<GetApplicationsWithoutSchemaIdQuery.OnINavigationableApplication> {
    private val FIELD_NAMES = listOf("navigation")

    override fun b(reader: f_2, customScalarAdapters: y_2): GetApplicationsWithoutSchemaIdQuery.OnINavigationableApplication {
        var navigation: GetApplicationsWithoutSchemaIdQuery.Navigation? = null
        while (true) {
            when (reader.W0(FIELD_NAMES)) {
                0 -> navigation = d_2.d(NavigationNodesAdapter, false, 1, null).b(reader, customScalarAdapters)
                else -> break
            }
        }

        // A missing navigation throws NullPointerException, so the field is required wherever this
        // adapter is used.
        return GetApplicationsWithoutSchemaIdQuery.OnINavigationableApplication(
            navigation = navigation!!
        )
    }

    override fun a(writer: g_2, customScalarAdapters: y_2, value: GetApplicationsWithoutSchemaIdQuery.OnINavigationableApplication) {
        // The key text must match FIELD_NAMES so a written value reads back.
        writer.i1("navigation")
        d_2.d(NavigationNodesAdapter, false, 1, null).a(writer, customScalarAdapters, value.navigation)
    }

}
