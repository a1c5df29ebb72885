package host

import com.facebook.hermes.reactexecutor.HermesExecutor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The host's part of the JS engine: a device ships libhermes.so, no JVM can load it, so loading it
 * succeeds here and the React instance runs up to the engine (which then fails on its own thread).
 */
@Implements(HermesExecutor::class)
class ShadowHermesExecutor {
    companion object {
        @JvmStatic
        @Implementation
        fun loadLibrary() {}
    }
}
