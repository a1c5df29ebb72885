/*
 * Requests two root fields in one operation: the non-null me with its id and language, and the
 * Languages list, renamed in the response. Both nested lists are built once at initialisation and
 * placed under their root fields by the selections getter.
 */
package app.graphql

import app.graphql.scalar.IdType
import app.graphql.scalar.LanguageType
import app.graphql.scalar.MeType
import app.graphql.scalar.StringType
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

object MeLanguagesQuery {
  /**
   * Languages uses list() without notNull, so the list and each entry may be null; the alias makes
   * the response key languages rather than Languages, while the server still resolves Languages.
   */
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "me",
                type = MeType.type.notNull()
                )
                .selections(idFields)
                .build(),
              CompiledField.Builder(
                name = "Languages",
                type = LanguageType.type.list()
                )
                .alias("languages")
                .selections(languageFields)
                .build()
    )

  /**
   * Holds two fields, not just id; language is typed with IdType rather than LanguageType, so it
   * is a non-null scalar with no sub-selection.
   */
  private val idFields = listOf(
                    CompiledField.Builder(
                      name = "id",
                      type = IdType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "language",
                      type = IdType.type.notNull()
                      )
                      .build()
  )

  /**
   * Every field here is nullable, including id, unlike the non-null id selected under me.
   */
  private val languageFields = listOf(
                    CompiledField.Builder(
                      name = "name",
                      type = StringType.type
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "id",
                      type = IdType.type
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "locale",
                      type = StringType.type
                      )
                      .build()
  )
}
