/*
 * Describes a mutation that reports one user activity event through the server field
 * ReportUserActivity, exposed under the response key reportUserActivity. Eight arguments each map
 * to an operation variable of the same name, and the result is a nullable JSON scalar with no
 * sub-selection.
 */
package app.graphql

import app.graphql.scalar.JsonType
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable

/**
 * The alias renames only the key in the response; the field sent to the server is still
 * ReportUserActivity, so response parsing must look for reportUserActivity.
 */
object ReportUserActivityMutation {
  /**
   * Arguments are listed alphabetically by name; each CompiledVariable must name a variable the
   * operation declares, since its value is looked up by that name. A new argument needs both a
   * CompiledArgument here and a variable with the same name.
   */
  val selections: List<CompiledSelection>
    get() = listOf(
              CompiledField.Builder(
                name = "ReportUserActivity",
                type = JsonType.type
                )
                .alias("reportUserActivity")
                .arguments(
                  listOf(
                                    CompiledArgument(
                                      name = "applicationId",
                                      value = CompiledVariable("applicationId")
                                      ),
                                    CompiledArgument(
                                      name = "canonicalDetail",
                                      value = CompiledVariable("canonicalDetail")
                                      ),
                                    CompiledArgument(
                                      name = "detail",
                                      value = CompiledVariable("detail")
                                      ),
                                    CompiledArgument(
                                      name = "platform",
                                      value = CompiledVariable("platform")
                                      ),
                                    CompiledArgument(
                                      name = "tab",
                                      value = CompiledVariable("tab")
                                      ),
                                    CompiledArgument(
                                      name = "type",
                                      value = CompiledVariable("type")
                                      ),
                                    CompiledArgument(
                                      name = "uuid",
                                      value = CompiledVariable("uuid")
                                      ),
                                    CompiledArgument(
                                      name = "version",
                                      value = CompiledVariable("version")
                                      )
                  )
                )
                .build()
    )
}
