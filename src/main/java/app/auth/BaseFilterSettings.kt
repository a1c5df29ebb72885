/*
 * Holds filters as key/value string pairs, replaced through updateFilters.
 */
package app.auth

interface BaseFilterSettings: AsyncFlagSource, EncryptedPersistable {
    val filters: Set<Pair<String, String>>
    fun updateFilters(filters: Set<Pair<String, String>>)
}
