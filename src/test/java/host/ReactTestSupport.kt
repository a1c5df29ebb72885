package host

import android.app.Application
import android.content.Context
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JavaScriptExecutor
import com.facebook.react.bridge.JavaScriptExecutorFactory
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.queue.MessageQueueThread
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import java.lang.reflect.Proxy
import org.robolectric.util.ReflectionHelpers

@Suppress("UNCHECKED_CAST")
private fun <T> proxy(type: Class<T>, answer: (String, Array<Any?>) -> Any?): T =
    Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { self, method, args ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(self)
            "equals" -> self === args?.get(0)
            "toString" -> type.simpleName
            else -> answer(method.name, args ?: emptyArray())
        }
    } as T

/**
 * A React context as the bridge hands it to modules, with a JS side that runs queued work at once
 * and records the device events that native code emits.
 */
class TestReactContext(context: Context) : ReactApplicationContext(context) {
    val events = mutableListOf<Pair<String, Any?>>()

    init {
        val thread = proxy(MessageQueueThread::class.java) { name, args ->
            when (name) {
                "runOnQueue" -> { (args[0] as Runnable).run(); true }
                "isOnThread" -> true
                else -> null
            }
        }
        val queues = proxy(ReactQueueConfiguration::class.java) { _, _ -> thread }
        initializeWithInstance(proxy(CatalystInstance::class.java) { name, args ->
            when (name) {
                "getReactQueueConfiguration" -> queues
                "getJSModule" -> proxy(args[0] as Class<*>) { method, values ->
                    if (method == "emit") events += values[0] as String to values[1]
                    null
                }
                "isDestroyed" -> false
                "hasRunJSBundle" -> true
                else -> null
            }
        })
    }
}

/** A promise of the test's own: what it was resolved with, or the error map it was rejected with. */
class TestPromise {
    var value: Any? = null
    var error: Any? = null
    var settled = false
    val promise = PromiseImpl({ value = it.firstOrNull(); settled = true }, { error = it.firstOrNull(); settled = true })
}

/** An application that hosts React Native, whose current React context is the given one. */
class ReactTestApp : Application(), ReactApplication {
    private val host = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport() = false
        override fun getPackages() = emptyList<ReactPackage>()
        override fun getJavaScriptExecutorFactory() = object : JavaScriptExecutorFactory {
            override fun create(): JavaScriptExecutor = throw UnsupportedOperationException()
            override fun startSamplingProfiler() {}
            override fun stopSamplingProfiler(filename: String) {}
        }
    }

    override fun getReactNativeHost(): ReactNativeHost = host

    fun setCurrentReactContext(context: ReactApplicationContext) {
        // SoLoader, which the instance manager sets up, needs a native library directory.
        applicationInfo.nativeLibraryDir = filesDir.path
        ReflectionHelpers.setField(host.reactInstanceManager, "mCurrentReactContext", context)
    }
}
