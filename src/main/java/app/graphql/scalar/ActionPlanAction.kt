/*
 * Maps the GraphQL ActionPlanAction enum to Kotlin constants, each carrying its raw wire string,
 * together with an EnumType descriptor and a lookup from strings.
 */
package app.graphql.scalar

import com.apollographql.apollo3.api.EnumType

// An enum
public enum class ActionPlanAction(public val rawValue: String) {
        VIEW_ACTION_PLANS("VIEW_ACTION_PLANS"),
        CREATE_ACTION_PLANS("CREATE_ACTION_PLANS"),
        UPDATE_ACTION_PLANS("UPDATE_ACTION_PLANS"),
        DELETE_ACTION_PLANS("DELETE_ACTION_PLANS"),
        MANAGE_TASKS("MANAGE_TASKS"),
        MANAGE_IMPACT_ANALYSIS("MANAGE_IMPACT_ANALYSIS"),
        UPDATE_TASKS_STATUS("UPDATE_TASKS_STATUS"),
        UNKNOWN__("UNKNOWN__");

    public companion object {
        public val type: EnumType = EnumType("ActionPlanAction")

        /**
         * Does a linear, exact and case-sensitive match on rawValue: "MANAGE_TASKS" gives
         * MANAGE_TASKS, while "manage_tasks" or any value the server adds later gives UNKNOWN__
         * rather than throwing.
         */
        public fun fromRawValue(rawValue: String): ActionPlanAction {
            for (enumValue in values()) {
              if (enumValue.rawValue == rawValue) {
                return enumValue
              }
            }

            return UNKNOWN__
        }
    }
}
