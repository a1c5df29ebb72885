/*
 * Maps page type strings to enum constants, and its GraphQL descriptor is named PageType, not
 * PageTypeEnum.
 */
package app.schema

import com.apollographql.apollo3.api.EnumType


enum class PageTypeEnum(private val value:String){
    CUSTOM_REPORT("CUSTOM_REPORT"),
    DASHBOARD("DASHBOARD"),
    EMBEDDED_APP("EMBEDDED_APP"),
    SYSTEM_REPORT("SYSTEM_REPORT"),
    UNKNOWN__("UNKNOWN__");
    companion object {
        val pageTypeEnum:EnumType = EnumType("PageType")
        /**
         * Compares against each stored string exactly and returns UNKNOWN__ for anything unlisted.
         */
        fun fromRawValue(rawValue:String):PageTypeEnum = values().firstOrNull{it.value == rawValue} ?: UNKNOWN__
    }
    fun getValue(): String = value
}
