package app.auth

interface FilterMatcher {
    fun restore(target: FilterSettings): Boolean
    /**
     * Takes the same key/value pair set that BaseFilterSettings stores.
     */
    fun applyFilters(filters: Set<Pair<String, String>>, target: FilterSettings)

}
