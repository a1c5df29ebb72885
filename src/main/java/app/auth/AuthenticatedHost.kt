/*
 * Adds to the filter settings an observable state holding a set of string pairs.
 */
package app.auth

interface AuthenticatedHost : BaseFilterSettings {
    fun observeFilters(): FlowAsState<Set<Pair<String, String>>>
}
