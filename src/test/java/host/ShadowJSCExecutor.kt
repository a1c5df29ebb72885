package host

import com.facebook.react.jscexecutor.JSCExecutor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's part of the JS engine choice: the device ships no libjscexecutor.so, so each React
 * instance the app builds finds JSC missing (and takes Hermes), as a device does, instead of
 * failing for good once the class's first load failed on the JVM.
 */
@Implements(JSCExecutor::class)
class ShadowJSCExecutor {
    companion object {
        @JvmStatic
        @Implementation
        fun __staticInitializer__() {}

        @JvmStatic
        @Implementation
        fun loadLibrary(): Unit = throw UnsatisfiedLinkError("libjscexecutor.so is not on this device")
    }
}
