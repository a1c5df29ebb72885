/*
 * Requests the non-null me object and, under it, the list of user actions as plain strings.
 */
package app.graphql

import app.graphql.scalar.MeType
import app.graphql.scalar.StringType
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

object UserActionsQuery {
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "me",
                type = MeType.type.notNull()
                )
                .selections(actionFields)
                .build()
    )

  /**
   * StringType.type.notNull().list().notNull() means the list and every entry are non-null; an
   * empty list is still valid.
   */
  private val actionFields = listOf(
                    CompiledField.Builder(
                      name = "userActions",
                      type = StringType.type.notNull().list().notNull()
                      )
                      .build()
  )
}
