/*
 * Describes one GraphQL query for the Apollo Kotlin client. Its only variable is an optional
 * programs list. It supplies the query text and hands variable writing and response parsing to
 * separate adapters. The nested data classes mirror the response shape: application types with
 * their applications and navigation pages, paging info, the root application and a program count.
 * Fields that come from a type condition sit in nullable "on..." classes.
 */
package app.applications

import app.graphql.adapter.ApplicationsDataAdapter
import app.graphql.adapter.ProgramsVariablesAdapter
import app.graphql.queries.ApplicationTypesQuery
import app.schema.ApplicationTypeEnum
import app.schema.PageTypeEnum
import app.schema.QuerySchema
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * programs is sent as $programs, declared [ID!]: the list itself may be null, but its entries may
 * not, which matches List<String>?.
 */
data class GetApplicationsQuery(
  val programs: List<String>?,
) : Query<GetApplicationsQuery.Data> {
  override fun id(): String = "033216645b79ca2f4dd75ea5ad88a45fbc1ffb9d910a350417a52b172dffc762"

  override fun name(): String = "getApplications"

  /**
   * Both list fields use target MOBILE written into the text, so only programs changes between
   * calls. The dollar signs are escaped so Kotlin does not read them as string templates.
   */
  override fun document(): String = "query getApplications(\$programs: [ID!]) { applicationTypes(target: MOBILE) { nodes { applicationType name iconTag applications { __typename id name uuid switchableRoles { id name } ... on INavigationableApplication { navigation { nodes { id name icon pages { nodes { __typename id name ... on ExperienceProgramPage { type reportId schemaId } } } } } } } name __typename } pageInfo { endCursor hasNextPage __typename } totalCount __typename } rootApplication(target: MOBILE) { id name uuid __typename } programs(types: \$programs) { totalCount } }"

  /**
   * ProgramsVariablesAdapter receives this query instance and reads programs from it.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters): Unit =
      ProgramsVariablesAdapter.toJson(writer, customScalarAdapters, this)

  override fun adapter(): Adapter<Data> = ApplicationsDataAdapter.obj()

  override fun rootField(): CompiledField =
      CompiledField.Builder("data", QuerySchema.queryType).selections(ApplicationTypesQuery.fields).build()

  companion object {
  }

  data class Data(
    val applicationTypes: ApplicationTypes,
    val rootApplication: RootApplication,
    val programs: Programs,
  ) : Query.Data

  data class ApplicationTypes(
    val nodes: List<Node>,
    val pageInfo: PageInfo,
    val totalCount: Int,
    val __typename: String,
  )

  data class Node(
    val applicationType: ApplicationTypeEnum,
    val name: String,
    val iconTag: String,
    val applications: List<Application>,
    val __typename: String,
  )

  /**
   * onINavigationableApplication is filled only when the returned application's type satisfies
   * INavigationableApplication; otherwise it stays null.
   */
  data class Application(
    val __typename: String,
    val id: String,
    val name: String,
    val uuid: String?,
    val switchableRoles: List<SwitchableRole>,
    val onINavigationableApplication: OnINavigationableApplication?,
  )

  data class SwitchableRole(
    val id: String,
    val name: String,
  )

  data class OnINavigationableApplication(
    val navigation: Navigation,
  )

  data class Navigation(
    val nodes: List<Node1>,
  )

  data class Node1(
    val id: String,
    val name: String,
    val icon: String?,
    val pages: Pages,
  )

  data class Pages(
    val nodes: List<Node2>,
  )

  data class Node2(
    val __typename: String,
    val id: String,
    val name: String,
    val onExperienceProgramPage: OnExperienceProgramPage?,
  )

  /**
   * reportId is non-null, while type and schemaId may be absent for a page.
   */
  data class OnExperienceProgramPage(
    val type: PageTypeEnum?,
    val reportId: String,
    val schemaId: String?,
  )

  /**
   * endCursor is null-capable; this query passes no cursor, so it always fetches the first page
   * only.
   */
  data class PageInfo(
    val endCursor: String?,
    val hasNextPage: Boolean,
    val __typename: String,
  )

  data class RootApplication(
    val id: String,
    val name: String,
    val uuid: String?,
    val __typename: String,
  )

  data class Programs(
    val totalCount: Int,
  )
}
