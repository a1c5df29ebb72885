/*
 * Builds the field set of one application-types query as a tree of Apollo compiled selections:
 * MOBILE application-type containers with their applications, navigation tabs and pages, the
 * MOBILE root application and a program count. Every private list is the child set of one field
 * and is handed to its parent's selections(), so the tree grows from roles and report fields up to
 * applicationQueryFields. Object properties initialize top to bottom, so each list must be
 * declared above any list that nests it. fields exposes only the finished root list.
 */
package app.graphql.queries

import app.schema.ApplicationTypeConnectionSchema
import app.schema.ApplicationTypeContainerSchema
import app.schema.ApplicationTypeEnum
import app.schema.BooleanSchema
import app.schema.IApplicationSchema
import app.schema.IPageSchema
import app.schema.IdSchema
import app.schema.IntSchema
import app.schema.PageConnectionSchema
import app.schema.PageInfoSchema
import app.schema.PageTypeEnum
import app.schema.ProgramConnectionSchema
import app.schema.RoleSchema
import app.schema.StringSchema
import app.schema.TabConnectionSchema
import app.schema.TabSchema
import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull

object ApplicationTypesQueryLegacy {
    /**
     * Computed on each access, so it always sees the fully initialized applicationQueryFields
     * rather than a value captured during construction.
     */
    val fields: List<CompiledSelection>
        get() = applicationQueryFields

    /**
     * Role entries of switchableRoles, each with a non-null id and name.
     */
    private val switchableRoleFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("id", IdSchema.idType.notNull()).build(),
        CompiledField.Builder("name", StringSchema.stringType.notNull()).build()
    )

    /**
     * Report data, read only for ExperienceProgramPage nodes: a nullable page type and a required
     * reportId.
     */
    private val reportFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("type", PageTypeEnum.pageTypeEnum).build(),
        CompiledField.Builder("reportId", StringSchema.stringType.notNull()).build()
    )

    /**
     * Selecting __typename lets the parser match the ExperienceProgramPage fragment per node;
     * other page types keep only id and name.
     */
    private val pageNodeFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("__typename", StringSchema.stringType.notNull()).build(),
        CompiledField.Builder("id", StringSchema.stringType.notNull()).build(),
        CompiledField.Builder("name", StringSchema.stringType.notNull()).build(),
        CompiledFragment.Builder(
            "ExperienceProgramPage",
            listOf("ExperienceProgramPage")
        ).selections(reportFields).build()
    )

    /**
     * Non-null list of non-null IPage items: a null list or a null entry breaks the declared type.
     */
    private val pageNodes: List<CompiledSelection> = listOf(
        CompiledField.Builder("nodes", IPageSchema.iPageType.notNull().list().notNull())
            .selections(pageNodeFields).build()
    )

    /**
     * A navigation tab with a nullable icon and a pages connection that selects nodes only.
     */
    private val navigationNodeFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("id", StringSchema.stringType.notNull()).build(),
        CompiledField.Builder("name", StringSchema.stringType.notNull()).build(),
        CompiledField.Builder("icon", StringSchema.stringType).build(),
        CompiledField.Builder("pages", PageConnectionSchema.pageConnectionType.notNull()).selections(pageNodes).build()
    )

    private val navigationNodes: List<CompiledSelection> = listOf(
        CompiledField.Builder("nodes", TabSchema.tabType.notNull().list().notNull())
            .selections(navigationNodeFields).build()
    )

    /**
     * Used only via the INavigationableApplication fragment.
     */
    private val navigationFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("navigation", TabConnectionSchema.tabConnectionType.notNull()).selections(
            navigationNodes
        ).build()
    )

    /**
     * Per-application fields. Navigation is fetched only for EmployeeProgramApplication or
     * NavigationableApplication; other concrete types stop at the base fields and switchableRoles.
     */
    private val applicationNodeFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("__typename", StringSchema.stringType.notNull()).build(),
        CompiledField.Builder("id", StringSchema.stringType.notNull()).build(),
        CompiledField.Builder("name", StringSchema.stringType.notNull()).build(),
        CompiledField.Builder("uuid", IdSchema.idType).build(),
        CompiledField.Builder("switchableRoles", RoleSchema.roleType.notNull().list().notNull()).selections(
            switchableRoleFields
        ).build(),
        CompiledFragment.Builder(
            "INavigationableApplication",
            listOf(
                "EmployeeProgramApplication",
                "NavigationableApplication"
            )
        ).selections(navigationFields).build()
    )

    /**
     * One container: its applicationType, name, iconTag and the applications under it.
     */
    private val applicationsFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("applicationType", ApplicationTypeEnum.applicationTypeEnum.notNull()).build(),
        CompiledField.Builder("name", StringSchema.stringType.notNull()).build(),
        CompiledField.Builder("iconTag", StringSchema.stringType.notNull()).build(),
        CompiledField.Builder("applications", IApplicationSchema.iApplicationType.notNull().list().notNull()).selections(
            applicationNodeFields
        ).build(),
        CompiledField.Builder("name", StringSchema.stringType.notNull()).build(),
        CompiledField.Builder("__typename", StringSchema.stringType.notNull()).build()
    )

    /**
     * Cursor state of the applicationTypes connection: endCursor may be null, while hasNextPage is
     * required.
     */
    private val pageInfoFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("endCursor", IdSchema.idType).build(),
        CompiledField.Builder("hasNextPage", BooleanSchema.booleanType.notNull()).build(),
        CompiledField.Builder("__typename", StringSchema.stringType.notNull()).build()
    )

    /**
     * applicationTypes returns container nodes, pageInfo and totalCount.
     */
    private val applicationConnectionFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("nodes", ApplicationTypeContainerSchema.applicationTypeContainer.notNull().list().notNull())
            .selections(applicationsFields).build(),
        CompiledField.Builder("pageInfo", PageInfoSchema.pageInfoType.notNull()).selections(pageInfoFields).build(),
        CompiledField.Builder("totalCount", IntSchema.intType.notNull()).build(),
        CompiledField.Builder("__typename", StringSchema.stringType.notNull()).build()
    )

    /**
     * Identity fields only for the root application.
     */
    private val rootApplicationFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("id", StringSchema.stringType.notNull()).build(),
        CompiledField.Builder("name", StringSchema.stringType.notNull()).build(),
        CompiledField.Builder("uuid", IdSchema.idType).build(),
        CompiledField.Builder("__typename", StringSchema.stringType.notNull()).build()
    )

    /**
     * Just the total number of programs.
     */
    private val programsTotalCountFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("totalCount", IntSchema.intType.notNull()).build()
    )

    /**
     * Root selections. target is the literal MOBILE on both fields, and types is bound at run time
     * to the operation variable programs, which the caller must provide.
     */
    private val applicationQueryFields: List<CompiledSelection> = listOf(
        CompiledField.Builder("applicationTypes", ApplicationTypeConnectionSchema.applicationTypeConnection.notNull())
            .arguments(listOf(CompiledArgument(
                "target",
                "MOBILE"
            ))).selections(applicationConnectionFields).build(),
        CompiledField.Builder("rootApplication", IApplicationSchema.iApplicationType.notNull())
            .arguments(listOf(CompiledArgument(
                "target",
                "MOBILE"
            ))).selections(rootApplicationFields).build(),
        CompiledField.Builder("programs", ProgramConnectionSchema.programConnectionType.notNull())
            .arguments(listOf(CompiledArgument(
                "types",
                CompiledVariable("programs")
            ))).selections(programsTotalCountFields).build()
    )
}
