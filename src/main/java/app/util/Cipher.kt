package app.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The application-wide scope that start-up work (the remote-config reload) is launched on; a failed
 * job doesn't cancel the others.
 */
fun cipher(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
