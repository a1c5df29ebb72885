package app.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * A scope for app-wide background work; one failed job doesn't cancel the others.
 */
fun cipher(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
