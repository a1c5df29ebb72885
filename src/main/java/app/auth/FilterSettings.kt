package app.auth

/**
 * Filter settings that can be updated.
 */
public interface FilterSettings : BaseFilterSettings {
    /**
     * Each filter is a pair of strings; the Set holds no duplicate pairs.
     */
    override var filters: Set<Pair<String, String>>
}
