/*
 * Defines the ReportUserActivity mutation, which sends eight string variables and reads back a
 * single field that has no sub-selection. Unlike the query files, this is a data class holding
 * those variables, so two instances are equal only when every variable matches. serializeVariables
 * hands the whole instance to ClientInfoAdapter to write them.
 */
package app.graphql.operations

import app.adapter.ClientInfoAdapter
import app.adapter.ReportUserActivityAdapter
import app.graphql.ReportUserActivityMutation as ReportUserActivitySelections
import app.graphql.scalar.MutationType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

public data class ReportUserActivityMutation(
  public val applicationId: Optional<String> = Optional.Absent,
  public val canonicalDetail: String,
  public val detail: String,
  public val platform: String,
  public val tab: String,
  public val type: String,
  public val uuid: String,
  public val version: String,
) : Mutation<ReportUserActivityMutation.Data> {
  override fun adapter(): Adapter<Data> = ReportUserActivityAdapter.obj()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    ClientInfoAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun rootField(): CompiledField =
      CompiledField.Builder("data", MutationType.type)
          .selections(ReportUserActivitySelections.selections)
          .build()

  override fun name(): String = "ReportUserActivity"

  override fun id(): String =
      "f3a7186c991b31754d97aefe5a0ae0a65a1fa1cd4e8edc605a182ef3031e484b"

  /**
   * ${'$'} emits a literal dollar sign inside the raw string, because a bare $ would start a
   * Kotlin string template.
   */
  override fun document(): String =
      """mutation ReportUserActivity(${'$'}applicationId: String! = "Mobile" , ${'$'}canonicalDetail: String!, ${'$'}detail: String!, ${'$'}platform: String!, ${'$'}tab: String!, ${'$'}type: String!, ${'$'}uuid: String!, ${'$'}version: String!) { reportUserActivity: ReportUserActivity(applicationId: ${'$'}applicationId, canonicalDetail: ${'$'}canonicalDetail, detail: ${'$'}detail, platform: ${'$'}platform, tab: ${'$'}tab, type: ${'$'}type, uuid: ${'$'}uuid, version: ${'$'}version) }"""

  data class Data(
    public val reportUserActivity: Map<String, Any?>?,
  ) : Mutation.Data

  public companion object
}
