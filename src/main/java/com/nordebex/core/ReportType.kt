package com.nordebex.core

import app.schema.PageTypeEnum

/**
 * Expones los diferentes tipos de reportes disponibles
 */
enum class ReportType {
    Dashboard,

    /**
     * Reportes proporcionados por el sistema.
     */
    SystemReport,

    Local,

    NonExperience;

    /**
     * Only Dashboard and SystemReport carry a prefix; every other type gets an empty string.
     */
    val prefix: String get(): String = when (this) {
        Dashboard -> "dashboard-"
        SystemReport -> "standard-report-"
        else -> ""
    }

    companion object {
        /**
         * A null or unmatched page type returns defaultValue, which is NonExperience unless given.
         */
        fun resolve(pageTypeEnum: PageTypeEnum?, defaultValue: ReportType = NonExperience): ReportType {
            return when (pageTypeEnum) {
                PageTypeEnum.DASHBOARD -> Dashboard
                PageTypeEnum.SYSTEM_REPORT -> SystemReport
                else -> defaultValue
            }
        }
    }
}
