package com.facebook.react.bridge

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/*
 * Test helpers: React Native's native maps are C++ objects that load on no JVM. These shadows do
 * the host's part with a JavaOnlyMap, so the modules' own code builds its results unchanged.
 */

/** The native library is not loaded. */
@Implements(ReactBridge::class)
class ShadowReactBridge {
    companion object {
        @JvmStatic
        @Implementation
        fun staticInit() {}
    }
}

@Implements(ReadableNativeMap::class)
open class ShadowReadableNativeMap {
    val map = JavaOnlyMap()

    @Implementation fun hasKey(name: String): Boolean = map.hasKey(name)
    @Implementation fun getString(name: String): String? = map.getString(name)
    @Implementation fun toHashMap(): HashMap<String, Any?> = map.toHashMap()
}

@Implements(WritableNativeMap::class)
class ShadowWritableNativeMap : ShadowReadableNativeMap() {
    @Implementation fun putString(key: String, value: String?) = map.putString(key, value)
    @Implementation fun putBoolean(key: String, value: Boolean) = map.putBoolean(key, value)
    @Implementation fun putDouble(key: String, value: Double) = map.putDouble(key, value)
    @Implementation fun putInt(key: String, value: Int) = map.putInt(key, value)
    @Implementation fun putNull(key: String) = map.putNull(key)
}
