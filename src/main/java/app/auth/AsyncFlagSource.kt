package app.auth

/**
 * Source of a flag that is checked asynchronously.
 */
public interface AsyncFlagSource {
    /**
     * Restores the stored state; returns whether it was restored.
     */
    public suspend fun restore(): Boolean
}
