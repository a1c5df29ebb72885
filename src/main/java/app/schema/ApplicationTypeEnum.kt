/*
 * Maps application type strings to enum constants and keeps the matching GraphQL enum type
 * descriptor beside them.
 */
package app.schema

import com.apollographql.apollo3.api.EnumType


enum class ApplicationTypeEnum(private val value:String){
    EXPERIENCE_PROGRAMS("EXPERIENCE_PROGRAMS"),
    AD_HOC("AD_HOC"),
    EMPLOYEE_PROGRAMS("EMPLOYEE_PROGRAMS"),
    ACTION_PLANS("ACTION_PLANS"),
    UNKNOWN__("UNKNOWN__");
    companion object {
        val applicationTypeEnum:EnumType = EnumType("ApplicationTypeEnum")
        /**
         * Matching is exact and case sensitive, so an input like "ad_hoc" or an unlisted value
         * falls back to UNKNOWN__ instead of throwing.
         */
        fun fromRawValue(rawValue:String):ApplicationTypeEnum = values().firstOrNull{it.value == rawValue} ?: UNKNOWN__
    }
    fun getValue(): String = value
}
