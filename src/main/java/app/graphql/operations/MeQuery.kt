/*
 * Defines the Me query for the Apollo Kotlin runtime. document() gives the text sent to the
 * server, id() gives the operation identifier, rootField() builds the compiled selection tree from
 * CurrentUserQuery, and adapter() turns the response JSON into Data. The nested data classes
 * mirror the shape of the me selection, from user and company down to switchableRoles.
 */
package app.graphql.operations

import app.adapter.MeDataAdapter
import app.graphql.CurrentUserQuery
import app.graphql.scalar.QueryType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

public class MeQuery() : Query<MeQuery.Data> {
  /**
   * obj() wraps MeDataAdapter so that it reads Data from the enclosing JSON object of the
   * response.
   */
  override fun adapter(): Adapter<Data> = MeDataAdapter.obj()

  override fun rootField(): CompiledField =
      CompiledField.Builder("data", QueryType.type)
          .selections(CurrentUserQuery.selections)
          .build()

  override fun name(): String = "Me"

  override fun id(): String =
      "0c875a66dd2c1cd09ade6089f42bc92f5569b0e4723edeeef1313ba964691520"

  override fun document(): String =
      "query Me { me { id impersonator user { id firstname lastname username email primaryRoleId primaryRole { id name } company { name urlName } } switchableRoles { id name } } }"

  /**
   * The query has no variables, so any two instances are interchangeable. Equality is by class
   * alone, and hashCode() uses the class hash to stay consistent with it.
   */
  override fun equals(other: Any?): Boolean = other != null && other::class == MeQuery::class

  override fun hashCode(): Int = MeQuery::class.hashCode()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // This query has no variables to write.
  }

  data class Data(
    public val me: Me,
  ) : Query.Data

  public data class Me(
    public val id: String,
    public val impersonator: String?,
    public val user: User,
    public val switchableRoles: List<SwitchableRole>,
  )

  public data class PrimaryRole(
    public val id: String,
    public val name: String?,
  )

  public data class Company(
    public val name: String?,
    public val urlName: String?,
  )

  public data class SwitchableRole(
    public val id: String,
    public val name: String?,
  )

  public data class User(
    public val id: String,
    public val firstname: String?,
    public val lastname: String?,
    public val username: String?,
    public val email: String?,
    public val primaryRoleId: String,
    public val primaryRole: PrimaryRole?,
    public val company: Company,
  )

  public companion object
}
