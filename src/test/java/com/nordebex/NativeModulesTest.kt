/*
 * Checks several React Native modules through the calls JS would make. They cover the migration
 * module's database listing and deletion, bundle switching, cookies, managed restrictions, and a
 * key store backed by SharedPreferences. Every module shares one ReactApplicationContext over the
 * Robolectric application.
 */
package com.nordebex

import android.content.Context
import android.content.RestrictionsManager
import android.os.Bundle
import android.webkit.CookieManager
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import host.TestPromise
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeModulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = ReactApplicationContext(app)

    /**
     * Runs block with a fresh TestPromise and returns that promise, so value holds whatever the
     * module resolved.
     */
    private fun call(block: (TestPromise) -> Unit) = TestPromise().also(block)

    @Test
    fun appMigrationListsAndDeletesTheLegacyDatabase() {
        app.openOrCreateDatabase("zalbetia", Context.MODE_PRIVATE, null).close()
        app.openOrCreateDatabase("other", Context.MODE_PRIVATE, null).close()
        val module = MMAppMigrationModule(context)

        val listed = call { module.getSqlLiteDatabases(it.promise) }.value as ReadableMap
        assertTrue(listed.getArray("databases")!!.toArrayList().containsAll(listOf("zalbetia", "other")))
        assertEquals(true, call { module.deleteSqlLiteDatabase(it.promise) }.value)
        // The second delete resolves false because the legacy database is already gone.
        assertEquals(false, call { module.deleteSqlLiteDatabase(it.promise) }.value)
        // Journal files that SQLite may keep beside a database are left out, so only the other
        // database remains.
        assertEquals(listOf("other"), app.databaseList().filter { !it.endsWith("-journal") })
    }

    @Test
    fun bundleSwitcherStoresTheChosenBundleAndReloads() {
        val module = MMBundleSwitcherModule(context)
        var reloads = 0
        module.setDelegate { reloads++ }
        // Before any rn-bundles folder exists, the map resolves null.
        assertNull("no bundles copied yet", call { module.bundleVersionsMapString(it.promise) }.value)

        val bundle = File(app.filesDir, "rn-bundles/2.1/index.android.bundle").apply { parentFile!!.mkdirs(); writeText("js") }
        // With a version folder present, the map string is an empty JSON object followed by a
        // newline.
        assertEquals("{}\n", call { module.bundleVersionsMapString(it.promise) }.value)

        // An unknown version triggers no reload and stores no path.
        module.switchToBundleVersion("9.9")
        assertEquals(0, reloads)
        assertNull(MMBundleSwitcherModule.getJsBundlePath(app))

        module.switchToBundleVersion("2.1")
        assertEquals(1, reloads)
        // A known version reloads once through the delegate and stores the absolute path of its
        // index.android.bundle.
        assertEquals(bundle.absolutePath, MMBundleSwitcherModule.getJsBundlePath(app))

        MMBundleSwitcherModule.resetJsBundlePath(app)
        assertNull(MMBundleSwitcherModule.getJsBundlePath(app))
        // resetJsBundlePath both clears the stored path and deletes the copied bundle.
        assertFalse(bundle.exists())
    }

    @Test
    fun cookiesRestrictionsAndPreferencesReachJs() {
        CookieManager.getInstance().setCookie("https://app.example", "session=abc")
        assertEquals("session=abc", call { MMCookieManagerModule(context).getCookie("https://app.example", it.promise) }.value)

        val restrictions = Bundle().apply { putString("server", "https://srv.example"); putBoolean("locked", true) }
        shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(restrictions)
        val managed = call { ManagedConfigModule(context).getApplicationRestrictions(it.promise) }.value as ReadableMap
        // Each restriction keeps its type: the string stays a string and the boolean stays a
        // boolean.
        assertEquals(mapOf("server" to "https://srv.example", "locked" to true), managed.toHashMap())

        val prefs = SharedPreferencesModule(context)
        // load selects the preferences file, here js-store, that the later reads and writes use.
        prefs.load("js-store")
        call { prefs.writeStringForKey("name", "Ann", it.promise) }
        call { prefs.writeIntForKey("count", 2.9, it.promise) }
        call { prefs.writeBooleanForKey("flag", true, it.promise) }
        assertEquals("Ann", call { prefs.readStringForKey("name", it.promise) }.value)
        // The double 2.9 is written as an int and read back as 2, with the fraction dropped.
        assertEquals(2, call { prefs.readIntForKey("count", it.promise) }.value)
        assertEquals(setOf("name", "count", "flag"), (call { prefs.getAllKeys(it.promise) }.value as ReadableArray).toArrayList().toSet())

        call { prefs.deleteKey("name", it.promise) }
        assertNull(call { prefs.readStringForKey("name", it.promise) }.value)
        call { prefs.deleteSetOfKeys(JavaOnlyArray.of("count"), it.promise) }
        assertEquals(listOf("flag"), (call { prefs.getAllKeys(it.promise) }.value as ReadableArray).toArrayList())
        call { prefs.removeAllKeys(it.promise) }
        assertEquals(0, (call { prefs.getAllKeys(it.promise) }.value as ReadableArray).size())
        // removeAllKeys empties the preferences file itself, not only the key list that JS sees.
        assertTrue(app.getSharedPreferences("js-store", Context.MODE_PRIVATE).all.isEmpty())
    }
}
