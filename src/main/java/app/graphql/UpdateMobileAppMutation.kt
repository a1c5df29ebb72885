/*
 * Describes the updateMobileApp mutation, which receives the app identifier and the new app data
 * as two operation variables and reads back the app's id and notificationsEnabled.
 */
package app.graphql

import app.graphql.scalar.BooleanType
import app.graphql.scalar.IdType
import app.graphql.scalar.MobileAppType
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull

object UpdateMobileAppMutation {
  /**
   * Both arguments bind to variables named exactly appId and mobileApp; the root type has no
   * notNull, so the mutation may return null instead of the app.
   */
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "updateMobileApp",
                type = MobileAppType.type
                )
                .arguments(
                  listOf(
                                    CompiledArgument(
                                      name = "appId",
                                      value = CompiledVariable("appId")
                                      ),
                                    CompiledArgument(
                                      name = "mobileApp",
                                      value = CompiledVariable("mobileApp")
                                      )
                  )
                )
                .selections(settingFields)
                .build()
    )

  /**
   * Shares its name with settingFields in MobileAppSettingsQuery but selects different fields;
   * both are private, so each object keeps its own list. id is non-null and notificationsEnabled
   * nullable.
   */
  private val settingFields = listOf(
                    CompiledField.Builder(
                      name = "id",
                      type = IdType.type.notNull()
                      )
                      .build(),
                    CompiledField.Builder(
                      name = "notificationsEnabled",
                      type = BooleanType.type
                      )
                      .build()
  )
}
