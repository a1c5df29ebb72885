/*
 * Defines the MemberCapabilities query, which asks only for me.userActions and exposes that field
 * as a list of strings in Data. The adapter, selections and document follow the same layout as the
 * other queries without variables. Equality is by class alone because instances carry no state.
 */
package app.graphql.operations

import app.adapter.MeAdapter
import app.graphql.UserActionsQuery
import app.graphql.scalar.QueryType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

public class MemberCapabilitiesQuery() : Query<MemberCapabilitiesQuery.Data> {
  /**
   * MeAdapter, wrapped by obj(), is typed to produce this class's Data, not MeQuery.Data, despite
   * sharing its name prefix.
   */
  override fun adapter(): Adapter<Data> = MeAdapter.obj()

  override fun rootField(): CompiledField =
      CompiledField.Builder("data", QueryType.type)
          .selections(UserActionsQuery.selections)
          .build()

  override fun name(): String = "MemberCapabilities"

  override fun id(): String =
      "2e29309d30b0ef9699da22c6a74def2cd37a1a332e29bbba913fb6a1f1a8b9c0"

  override fun document(): String =
      "query MemberCapabilities { me { userActions } }"

  override fun equals(other: Any?): Boolean = other != null && other::class ==
      MemberCapabilitiesQuery::class

  override fun hashCode(): Int = MemberCapabilitiesQuery::class.hashCode()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // This query has no variables to write.
  }

  data class Data(
    public val me: Me,
  ) : Query.Data

  public data class Me(
    public val userActions: List<String>,
  )

  public companion object
}
