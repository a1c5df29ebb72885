/*
 * Fetches the translation overrides for one language, chosen by the languageId operation variable,
 * as a list of id and message pairs.
 */
package app.graphql

import app.graphql.scalar.MessageType
import app.graphql.scalar.StringType
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list

object StaticTranslationOverridesQuery {
  /**
   * MessageType.type.list() carries no notNull at any level, so the list, any entry, and each
   * entry's id and message may all be null.
   */
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "staticTranslationOverrides",
                type = MessageType.type.list()
                )
                .arguments(
                  listOf(
                                    CompiledArgument(
                                      name = "languageId",
                                      value = CompiledVariable("languageId")
                                      )
                  )
                )
                .selections(messageFields)
                .build()
    )

  /**
   * Built once at object initialisation and shared by every read of selections; both fields are
   * plain nullable strings.
   */
  private val messageFields = listOf(
                    CompiledField.Builder(
                      name = "id",
                      type = StringType.type
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "message",
                      type = StringType.type
                      )
                      .build()
  )
}
