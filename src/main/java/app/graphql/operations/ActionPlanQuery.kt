/*
 * Describes a GraphQL query with no variables that reads the current user's id and their action
 * plan actions, in the form Apollo's runtime expects from a query. The runtime sends document()
 * together with name() or id() and writes no variables. It then parses the reply through the
 * adapter built from ActionPlanDataAdapter into Data, which holds exactly one Me. rootField()
 * gives the selection tree from MeActionPlanQuery under the query root type.
 */
package app.graphql.operations

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import app.adapter.ActionPlanDataAdapter
import app.graphql.ActionPlanQuery as MeActionPlanQuery
import app.graphql.scalar.ActionPlanAction
import app.graphql.scalar.QueryType

class ActionPlanQuery : Query<ActionPlanQuery.Data> {
    override fun document(): String = "query ActionPlan { me { id actionPlanActions } }"

    override fun id(): String = "642d256c45134f2411bf709ff40339ac1910d39e37591d8081dc76a6ac21d4d8"

    override fun name(): String = "ActionPlan"

    override fun rootField(): CompiledField =
        CompiledField
            .Builder("data", type = QueryType.type)
            .selections(MeActionPlanQuery.selections)
            .build()

    override fun adapter(): Adapter<Data> = ActionPlanDataAdapter.obj()

    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
        // no variables
    }

    /**
     * Any two instances compare equal because the query carries no variables, and hashCode below
     * uses the class hash so that equal instances hash alike.
     */
    override fun equals(other: Any?): Boolean = other != null && other::class == ActionPlanQuery::class

    override fun hashCode() = ActionPlanQuery::class.hashCode()

    data class Data(val me: Me) : Query.Data

    data class Me(val id: String, val actionPlanActions: List<ActionPlanAction>)

    companion object
}
