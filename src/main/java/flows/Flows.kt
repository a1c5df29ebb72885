package flows

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.takeWhile

/**
 * Ends the flow at its first value after [owner] is destroyed.
 */
fun <T> Flow<T>.bindTo(owner: LifecycleOwner): Flow<T> =
    takeWhile { owner.lifecycle.currentState != Lifecycle.State.DESTROYED }

/**
 * Pairs each value with the one before it; the first value comes with a null previous.
 */
fun <T> Flow<T>.zipWithPrevious(): Flow<Pair<T?, T>> = flow {
    var previous: T? = null
    collect { value ->
        emit(previous to value)
        previous = value
    }
}

/**
 * Adds the job to [jobs], so they can be cancelled together.
 */
fun Job.addTo(jobs: MutableSet<Job>): Job = also { jobs.add(it) }
