/*
 * Lists three distribution types; apiValue maps each one to its upper-case string through an
 * exhaustive when.
 */
package com.nordebex.core

enum class AppDistributionType {
    Adhoc, Tracking, Enterprise;

    val apiValue: String
        get() = when (this) {
            Adhoc -> "AD_HOC"
            Tracking -> "TRACKING"
            Enterprise -> "ENTERPRISE"
        }
}
