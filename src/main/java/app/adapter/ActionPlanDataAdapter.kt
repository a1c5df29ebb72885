/*
 * Converts the action plan query's response data to and from ActionPlanQuery.Data. Its single
 * field "me" is handed to MeUserAdapter wrapped in obj(). fromJson collects that field in a
 * selectName loop and requires it. toJson writes the name and then the nested object.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.graphql.operations.ActionPlanQuery

object ActionPlanDataAdapter: Adapter<ActionPlanQuery.Data> {
  /**
   * Branch 0 in fromJson reads the only entry, "me".
   */
  private val fieldNames = listOf("me")

  override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters
  ): ActionPlanQuery.Data {
    var me: ActionPlanQuery.Me? = null

    // Any selectName result other than 0 ends the loop, so reading stops at the first result that
    // has no branch.
    loop@while (true) {
      when (reader.selectName(fieldNames)) {
        0 -> me = MeUserAdapter.obj().fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    // me!! throws a NullPointerException when no "me" name was selected, so a response without it
    // is rejected.
    return ActionPlanQuery.Data(me = me!!)
  }

  override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ActionPlanQuery.Data
  ) {
    with(writer) {
      name("me")
      MeUserAdapter.obj().toJson(writer, customScalarAdapters, value.me)
    }
  }
}
