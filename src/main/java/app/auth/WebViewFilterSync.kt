package app.auth

import app.bridge.JsonArrayGetter
import org.json.JSONObject

/**
 * A [FilterMatcher] that reads the "filters" array of the web view data's JSON as name/value pairs
 */
class WebViewFilterSync : FilterMatcher {

	override fun restore(webViewData: FilterSettings): Boolean {
		// Returns false when there is no JSON or no "filters" array. Non-object entries are
		// skipped, duplicate pairs collapse, and a missing "name" or "value" throws.
		return webViewData
			.valueJson
			?.optJSONArray("filters")
			?.run {
				(0 until length())
					.asSequence()
					.map(JsonArrayGetter(this))
					.filterIsInstance<JSONObject>()
					.map { filter ->
						filter.getString("name") to filter.getString("value")
					}.toSet()
					.let { webViewData.filters = it }
				true
			} ?: false
	}

	override fun applyFilters(
		newFilters: Set<Pair<String, String>>,
		webViewData: FilterSettings
	) {
		// Only notifies when the set actually changes.
		if (newFilters != webViewData.filters) {
			webViewData.filters = newFilters
			webViewData.persistSafely()
		}
	}
}
