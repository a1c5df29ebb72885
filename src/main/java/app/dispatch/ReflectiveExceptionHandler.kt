/*
 * Coroutine exception handler that, only on API 26 and 27, forwards an exception to the
 * uncaught-exception pre-handler obtained reflectively from Thread. On other versions it does
 * nothing. The method lookup happens once and is cached.
 */
package app.dispatch

import android.annotation.SuppressLint
import android.os.Build
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ReflectiveExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    // Holds `this` until the pre-handler method has been looked up
    @Volatile
    private var preHandler: Any? = this

    @SuppressLint("PrivateApi")
    private fun findPreHandlerMethod(): Method? {
        val current = preHandler
        // Using this as the sentinel separates "not looked up yet" from a lookup that found
        // nothing, so a null result is cached too.
        if (current !== this) return current as? Method

        // The method is accepted only if public and static, since it is invoked with a null
        // receiver. Otherwise, or if it is missing, the result is null.
        val method = runCatching {
            Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler").takeIf {
                Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers)
            }
        }.getOrNull()
        preHandler = method
        return method
    }

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (Build.VERSION.SDK_INT in 26..27) {
            // Nothing is forwarded if the method is absent or returns something that is not an
            // UncaughtExceptionHandler.
            val currentHandler = findPreHandlerMethod()?.invoke(null) as? Thread.UncaughtExceptionHandler
            currentHandler?.uncaughtException(Thread.currentThread(), exception)
        }
    }
}
