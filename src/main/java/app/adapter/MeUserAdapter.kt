package app.adapter

import app.adapter.types.ActionPlanActionAdapter
import app.graphql.operations.ActionPlanQuery

/** User node that contains all the user-specific action plan actions. */
object MeUserAdapter: h4.b_2<ActionPlanQuery.ActionPlanMe> {
  /**
   * Index 0 is "id" and index 1 is "actionPlanActions". The when branches in b depend on this
   * order.
   */
  private val fieldNames = listOf("id", "actionPlanActions")

  override fun b(
      reader: l4.f_2,
      customScalarAdapters: h4.y_2
  ): ActionPlanQuery.ActionPlanMe {
    var id: String? = null
    var actionPlanActions: List<ActionPlanActionData>? = null

    loop@ while (true) {
      when (reader.W0(fieldNames)) {
        0 -> id = h4.d_2.a.b(reader, customScalarAdapters)
        1 -> actionPlanActions = h4.d_2.a(ActionPlanActionAdapter).b(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    // Both fields are required. A missing id or action list throws NullPointerException here
    // instead of producing a partial user.
    return ActionPlanQuery.ActionPlanMe(id = id!!, actionPlanActions = actionPlanActions!!)
  }

  override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: ActionPlanQuery.ActionPlanMe) {
    writer.i1("id")
    h4.d_2.a.a(writer, customScalarAdapters, value.id)

    writer.i1("actionPlanActions")
    h4.d_2.a(ActionPlanActionAdapter).a(writer, customScalarAdapters, value.actionPlanActions)
  }
}
