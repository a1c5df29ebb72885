/*
 * Describes a mutation that changes the user's locale through the server field UpdateUserLanguage
 * and reads back only the id of the returned me object.
 */
package app.graphql

import app.graphql.scalar.IdType
import app.graphql.scalar.MeType
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull

object UpdateUserLanguageMutation {
  /**
   * Aliased so the result appears under updateUserLanguage; the locale argument binds to the
   * operation variable locale, and the nullable MeType root allows a null result.
   */
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "UpdateUserLanguage",
                type = MeType.type
                )
                .alias("updateUserLanguage")
                .arguments(
                  listOf(
                                    CompiledArgument(
                                      name = "locale",
                                      value = CompiledVariable("locale")
                                      )
                  )
                )
                .selections(idFields)
                .build()
    )

  /**
   * Only the non-null id is selected, so nothing else about the updated user is returned.
   */
  private val idFields = listOf(
                    CompiledField.Builder(
                      name = "id",
                      type = IdType.type.notNull()
                      )
                      .build()
  )
}
