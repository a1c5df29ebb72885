package app.auth

import kotlin.random.Random

/**
 * Pauses execution for a brief random period (under 100ms).
 * InterruptedException is quietly ignored.
 */
fun pause() {
    sleepRandomly()
}

private fun sleepRandomly() {
    try {
        // Sleeps 0 to 99 ms. Catching the interruption leaves the thread's interrupt flag cleared.
        Thread.sleep(Random.nextLong(100L))
    } catch (ignored: InterruptedException) {
        // Quietly ignore
    }
}
