package app.auth

/**
 * Source of a flag that is checked asynchronously.
 */
public interface AsyncFlagSource {
    /**
     * Checks whether the flag is enabled.
     */
    public suspend fun checkEnabled(): Boolean
}
