/*
 * Checks that MMAppMigrationModule lists the aliases in the Android keystore and deletes the ones
 * it is given. Two AES keys are generated first so the module has entries to find. Each answer is
 * read from the TestPromise the module resolves.
 */
package com.nordebex

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import host.TestPromise
import javax.crypto.KeyGenerator
import keystore.AndroidKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MMAppMigrationKeyStoreTest {
    @Test
    fun legacyKeysAreListedAndDeleted() {
        // Installing the provider lets KeyGenerator resolve the AndroidKeyStore provider name on
        // the JVM.
        AndroidKeyStoreProvider.install()
        listOf("mm2.legacy", "mm2.pin").forEach { alias ->
            KeyGenerator.getInstance("AES", "AndroidKeyStore").apply {
                init(KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT).setKeySize(128).build())
            }.generateKey()
        }
        val module = MMAppMigrationModule(ReactApplicationContext(RuntimeEnvironment.getApplication()))

        val listed = TestPromise().also { module.getKeyStoreValues(it.promise) }.value as ReadableMap
        // Each listed alias maps to the number 1.
        assertEquals(1, listed.getInt("mm2.legacy"))
        assertEquals(1, listed.getInt("mm2.pin"))

        TestPromise().also { module.deleteMM2KeyStoreKeys(JavaOnlyArray.of("mm2.legacy", "mm2.pin"), it.promise) }
        val after = TestPromise().also { module.getKeyStoreValues(it.promise) }.value as ReadableMap
        // After deletion, neither alias appears in a new listing.
        assertEquals(false, after.hasKey("mm2.legacy") || after.hasKey("mm2.pin"))
    }
}
