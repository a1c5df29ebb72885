/*
 * Pairs each analytics event with the snake_case name string it carries.
 */
package com.nordebex.core

enum class AnalyticsEvent(val eventName: String) {
    ForwardByEmail("forward_by_email"),
    PageView("page_view"),
}
