@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package w9

import kotlin.coroutines.intrinsics.CoroutineSingletons

internal open class d_2 : c_2() {
    companion object {
        /**
         * A suspend function returns this marker when it will resume its continuation later.
         */
        @JvmStatic
        fun d(): Any = CoroutineSingletons.COROUTINE_SUSPENDED
    }
}
