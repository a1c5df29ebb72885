package app.auth

import app.bridge.jsonOf
import org.json.JSONArray

/**
 * Holds the current name/value filter pairs in observable state and hands restoring and applying
 * to the FilterMatcher, passing itself along; toJson writes the set as name/value objects.
 */
class FilterState(
    val interactor: FilterMatcher
) : AuthenticatedHost, FilterSettings {
    constructor() : this(WebViewFilterSync())

    private val filtersState = StateDelegate.create<Set<Pair<String, String>>>(emptySet())
    override var filters: Set<Pair<String, String>> by filtersState
    override val space = LogoutScope.User(false)

    override fun observeFilters(): FlowAsState<Set<Pair<String, String>>> = filtersState.asFlow()

    override suspend fun restore(): Boolean {
        return interactor.restore(this)
    }

    override fun updateFilters(maxFilters: Set<Pair<String, String>>) {
        // This method does not assign filters; the new set goes to the interactor together with
        // this object.
        interactor.applyFilters(maxFilters, this)
    }

    override fun toJson() = jsonOf(
        "filters" to JSONArray(
            filters.map { (name, value) ->
                jsonOf("name" to name, "value" to value)
            }
        )
    )
}
