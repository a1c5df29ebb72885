/*
 * Defines the MobileConfig query, which fetches a set of boolean flags under mobileConfig along
 * with its __typename. The import alias keeps the selections class, which has the same simple
 * name, apart from this class, and rootField() uses it to build the compiled selection tree.
 * Requests carry no variables, so equality and hashing depend only on the class.
 */
package app.graphql.operations

import app.adapter.MobileConfigAdapter
import app.graphql.MobileConfigQuery as MobileConfigSelections
import app.graphql.scalar.QueryType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

public class MobileConfigQuery() : Query<MobileConfigQuery.Data> {
  override fun adapter(): Adapter<Data> = MobileConfigAdapter.obj()

  override fun rootField(): CompiledField =
      CompiledField.Builder("data", QueryType.type)
          .selections(MobileConfigSelections.selections)
          .build()

  override fun name(): String = "MobileConfig"

  override fun id(): String =
      "e95157de61233827b976ec7af55b9729ddc631cff84fc298c6a6ee276b3bb235"

  override fun document(): String =
      "query MobileConfig { mobileConfig { __typename isMM3Enabled isVoices2Enabled isSSOEnabled isMobileHybridEnabled isExternalLinksDisabled isTextSelectionEnabled } }"

  override fun equals(other: Any?): Boolean = other != null && other::class ==
      MobileConfigQuery::class

  override fun hashCode(): Int = MobileConfigQuery::class.hashCode()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // This query has no variables to write.
  }

  data class Data(
    public val mobileConfig: MobileConfig?,
  ) : Query.Data

  public data class MobileConfig(
    public val __typename: String,
    public val isMM3Enabled: Boolean,
    public val isVoices2Enabled: Boolean,
    public val isSSOEnabled: Boolean,
    public val isMobileHybridEnabled: Boolean,
    public val isExternalLinksDisabled: Boolean,
    public val isTextSelectionEnabled: Boolean,
  )

  public companion object
}
