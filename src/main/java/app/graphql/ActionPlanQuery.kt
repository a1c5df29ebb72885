/*
 * Describes, as compiled GraphQL selections, a request for the non-null me object with its id and
 * its list of action plan actions. The selections getter wraps actionPlanFields under me each time
 * it is read.
 */
package app.graphql

import app.graphql.scalar.ActionPlanAction
import app.graphql.scalar.IdType
import app.graphql.scalar.MeType
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

object ActionPlanQuery {
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "me",
                type = MeType.type.notNull()
                )
                .selections(actionPlanFields)
                .build()
    )

  /**
   * Built once when the object initialises, and read only through the selections getter, so it is
   * set before first use. notNull().list().notNull() means neither the list nor any element may be
   * null.
   */
  private val actionPlanFields = listOf(
                    CompiledField.Builder(
                      name = "id",
                      type = IdType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "actionPlanActions",
                      type = ActionPlanAction.type.notNull().list().notNull()
                      )
                      .build()
  )
}
