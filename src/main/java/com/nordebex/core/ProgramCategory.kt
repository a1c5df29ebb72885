/*
 * Maps program categories to string keys and back.
 */
package com.nordebex.core

/**
 * @suppress
 */
enum class ProgramCategory(public val key: String) {
	ActionPlans(key = "ACTION_PLANS"),
	Adhoc(key = "AD_HOC"),
	EmployeePrograms(key = "EMPLOYEE_PROGRAMS"),
	ExperiencePrograms(key = "EXPERIENCE_PROGRAMS");

	companion object {
		fun fromKey(value: String): ProgramCategory? {
			// The match is exact and case-sensitive, so "AD_HOC" gives Adhoc, while "ad_hoc" or
			// any unknown key gives null.
			return entries.firstOrNull { category -> category.key == value }
}
}
}
