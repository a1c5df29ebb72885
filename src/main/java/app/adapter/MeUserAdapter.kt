/*
 * Converts the action plan query's "me" user node, made of a string "id" and an
 * "actionPlanActions" list whose elements go through ActionPlanActionAdapter via list(). fromJson
 * fills both fields in whatever order they appear and requires both. toJson writes them in the
 * fixed order id, then actionPlanActions.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list

import app.adapter.types.ActionPlanActionAdapter
import app.graphql.operations.ActionPlanQuery
import app.graphql.scalar.ActionPlanAction

/** User node that contains all the user-specific action plan actions. */
object MeUserAdapter: Adapter<ActionPlanQuery.Me> {
  /**
   * Index 0 is "id" and index 1 is "actionPlanActions". The when branches in fromJson depend on this
   * order.
   */
  private val fieldNames = listOf("id", "actionPlanActions")

  override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters
  ): ActionPlanQuery.Me {
    var id: String? = null
    var actionPlanActions: List<ActionPlanAction>? = null

    // A name seen twice keeps the value read last, because each branch simply reassigns its
    // variable.
    loop@ while (true) {
      when (reader.selectName(fieldNames)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        // list() runs ActionPlanActionAdapter once per array element and keeps the elements in
        // array order.
        1 -> actionPlanActions = ActionPlanActionAdapter.list().fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    // Both !! throw a NullPointerException if the object lacked either name; for example,
    // {"id":"u1"} alone fails on actionPlanActions.
    return ActionPlanQuery.Me(id = id!!, actionPlanActions = actionPlanActions!!)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ActionPlanQuery.Me) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

    writer.name("actionPlanActions")
    ActionPlanActionAdapter.list().toJson(writer, customScalarAdapters, value.actionPlanActions)
  }
}
