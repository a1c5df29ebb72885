/*
 * Builds the Apollo query that fetches mobile application types with their applications,
 * switchable roles and navigation pages, the mobile root application, and a program count filtered
 * by the caller's program IDs. The query instance writes its `programs` variable through
 * ProgramsInputAdapter. RootDataAdapter turns the response into the nested data classes below,
 * whose shape follows the selection set in `document()`.
 */
package app.applications

import app.graphql.adapter.ProgramsInputAdapter
import app.graphql.adapter.RootDataAdapter
import app.graphql.queries.ApplicationTypesQueryLegacy
import app.schema.ApplicationTypeEnum
import app.schema.PageTypeEnum
import app.schema.QuerySchema
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * `programs` is nullable to match the `[ID!]` variable type; as a data class, two queries with
 * equal program lists compare equal.
 */
data class GetApplicationsWithoutSchemaIdQuery(
    val programs: List<String>?,
) : Query<GetApplicationsWithoutSchemaIdQuery.Data> {
    /**
     * Response parsing is handed to RootDataAdapter wrapped as an object adapter, producing the
     * Data tree declared below.
     */
    override fun adapter(): Adapter<Data> = RootDataAdapter.obj()

    /**
     * The root field is named "data" on the schema's query type, with its selections taken from
     * ApplicationTypesQueryLegacy.fields rather than from this class.
     */
    override fun rootField(): CompiledField =
        CompiledField.Builder("data", QuerySchema.queryType).selections(ApplicationTypesQueryLegacy.fields).build()

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // The whole query instance is passed so the adapter can read `programs` from it.
        ProgramsInputAdapter.toJson(writer, customScalarAdapters, this)
    }

    /**
     * Only `$programs` varies; both `target: MOBILE` arguments are literals, and no cursor
     * argument is sent for `applicationTypes`.
     */
    override fun document(): String {
        return "query getApplicationsWithoutSchemaId(\$programs: [ID!]) { applicationTypes(target: MOBILE) { nodes { applicationType name iconTag applications { __typename id name uuid switchableRoles { id name } ... on INavigationableApplication { navigation { nodes { id name icon pages { nodes { __typename id name ... on ExperienceProgramPage { type reportId } } } } } } } name __typename } pageInfo { endCursor hasNextPage __typename } totalCount __typename } rootApplication(target: MOBILE) { id name uuid __typename } programs(types: \$programs) { totalCount } }"
    }

    /**
     * Fixed operation id string returned alongside the document text.
     */
    override fun id(): String {
        return "deb92848bed9c46a0551603ea2f02bbd80605d64067fdb07a8423393e8e1f3ba"
    }

    override fun name(): String {
        return "getApplicationsWithoutSchemaId"
    }

    /**
     * One property per root field selected in the document: `applicationTypes`, `rootApplication`
     * and `programs`.
     */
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
    ) {

    }

    data class Node(
        val applicationType: ApplicationTypeEnum,
        val name: String,
        val iconTag: String,
        val applications: List<Application>,
        val __typename: String,
    ) {
    }

    /**
     * `onINavigationableApplication` is nullable and corresponds to the `... on
     * INavigationableApplication` inline fragment; `uuid` may also be absent.
     */
    data class Application(
        val __typename: String,
        val id: String,
        val name: String,
        val uuid: String?,
        val switchableRoles: List<SwitchableRole>,
        val onINavigationableApplication: OnINavigationableApplication?,
    ) {
    }

    data class SwitchableRole(
        val id: String,
        val name: String,
    )

    data class OnINavigationableApplication(val navigation: Navigation)

    data class Navigation(
        val nodes: List<Node1>,
    )

    data class Node1(
        val id: String,
        val name: String,
        val icon: String?,
        val pages: Pages,
    ) {


    }

    data class Pages(
        val nodes: List<Node2>,
    ) {
    }

    /**
     * `onExperienceProgramPage` carries the fields of the `... on ExperienceProgramPage` fragment,
     * with `type` nullable but `reportId` required.
     */
    data class Node2(
        val __typename: String,
        val id: String,
        val name: String,
        val onExperienceProgramPage: OnExperienceProgramPage?,
    ) {
    }

    data class OnExperienceProgramPage(val type: PageTypeEnum?, val reportId: String)

    data class PageInfo(
        val endCursor: String?,
        val hasNextPage: Boolean,
        val __typename: String,
    ) {
    }

    data class RootApplication(
        val id: String,
        val name: String,
        val uuid: String?,
        val __typename: String,
    ) {


    }

    data class Programs(
        val totalCount: Int,
    ) {
    }

    companion object
}
