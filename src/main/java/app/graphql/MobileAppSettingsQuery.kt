/*
 * Fetches settings for one mobile app, chosen by the appId operation variable, reading its
 * pinTouchId and revalidationTimeout. Nothing in the selection is marked notNull, so the app and
 * both settings may each come back null.
 */
package app.graphql

import app.graphql.scalar.IntType
import app.graphql.scalar.MobileAppType
import app.graphql.scalar.PinTouchId
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable

object MobileAppSettingsQuery {
  /**
   * The argument value is a CompiledVariable, so the appId comes from the operation variables at
   * execution time and must use exactly that name.
   */
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "mobileApp",
                type = MobileAppType.type
                )
                .arguments(
                  listOf(
                                    CompiledArgument(
                                      name = "appId",
                                      value = CompiledVariable("appId")
                                      )
                  )
                )
                .selections(settingFields)
                .build()
    )

  /**
   * Built once when the object initialises, before selections can be read; pinTouchId has its own
   * PinTouchId type and revalidationTimeout is an IntType.
   */
  private val settingFields = listOf(
                    CompiledField.Builder(
                      name = "pinTouchId",
                      type = PinTouchId.type
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "revalidationTimeout",
                      type = IntType.type
                      )
                      .build()
  )
}
