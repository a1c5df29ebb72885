package app.auth

import app.logging.AppLogger

interface PersistableState {
  /**
   * Persists the current state.
   */
  fun persist(): Result<Unit>

  /**
   * Clears the current state.
   */
  fun clearState()

  /**
   * Persists the current state and logs a failure instead of returning it.
   */
  fun persistSafely() {
    // A failed Result is only logged, so callers cannot tell it failed.
    persist().onFailure {
      AppLogger.logError("failed to persist", it)
    }
  }
}
