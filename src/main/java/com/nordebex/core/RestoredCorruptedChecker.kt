/*
 * Returns true only when wasRestored is set, the pair's first state is Corrupted and its second is
 * Restored.
 */
package com.nordebex.core

private class RestoredCorruptedChecker {
    suspend operator fun invoke(
        state: Pair<RestoreState, RestoreState>,
        wasRestored: Boolean,
    ): Boolean = wasRestored && state.second == RestoreState.Restored &&
            state.first == RestoreState.Corrupted
}
