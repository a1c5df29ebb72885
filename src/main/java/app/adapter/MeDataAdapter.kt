package app.adapter

import app.graphql.operations.ActionPlanQuery

object MeDataAdapter: h4.b_2<ActionPlanQuery.ActionPlanData> {
  /**
   * Branch 0 in b reads the only entry, "me".
   */
  private val fieldNames = listOf("me")

  override fun b(
      reader: l4.f_2,
      customScalarAdapters: h4.y_2
  ): ActionPlanQuery.ActionPlanData {
    var me: ActionPlanQuery.ActionPlanMe? = null

    loop@while (true) {
      when (reader.W0(fieldNames)) {
        0 -> me = h4.d_2.d<ActionPlanQuery.ActionPlanMe>(MeUserAdapter).b(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    // me!! throws NullPointerException when no "me" field was read, so a response without it fails
    // here.
    return ActionPlanQuery.ActionPlanData(meAlias = me!!)
  }

  override fun a(
      writer: l4.g_2,
      customScalarAdapters: h4.y_2,
      value: ActionPlanQuery.ActionPlanData
  ) {
    with(writer) {
      i1("me")
      h4.d_2.d<ActionPlanQuery.ActionPlanMe>(MeUserAdapter).a(writer, customScalarAdapters, value.meAlias)
    }
  }
}
