package app.auth

interface FilterSettings2: AsyncFlagSource, EncryptedPersistable {
    /**
     * Filters are key/value pairs; as a set, duplicate pairs collapse into one.
     */
    fun getFilters(): Set<Pair<String, String>>
    fun setFilters(filters: Set<Pair<String, String>>)
}
