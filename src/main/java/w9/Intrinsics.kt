/*
 * Exposes the stdlib's COROUTINE_SUSPENDED marker, reaching its internal holder through the
 * file-level suppression.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package w9

import kotlin.coroutines.intrinsics.CoroutineSingletons

internal open class Intrinsics : IntrinsicsJvm() {
    companion object {
        @JvmStatic
        fun coroutineSuspended(): Any = CoroutineSingletons.COROUTINE_SUSPENDED
    }
}
