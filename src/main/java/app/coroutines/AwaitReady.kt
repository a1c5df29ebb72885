package app.coroutines

import androidx.compose.runtime.withFrameNanos

/** Returns after the next frame, by which the navigation host composed in this frame has its graph. */
suspend fun awaitReady() = withFrameNanos { }
