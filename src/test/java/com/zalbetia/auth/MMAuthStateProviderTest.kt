/*
 * Tests MMAuthStateProvider, a content provider that exposes the exported auth state to packages
 * whose signing-certificate digest is on the allow-list given to MMMobileAuthPackage.init. Setup
 * registers the allow-list, installs an allowed package and a foreign one, attaches the provider,
 * enables exporting and saves a first state. Each test then sets the calling package on the
 * provider shadow before querying or updating. Allowed callers read and replace the exported
 * state, and the local session takes that state only after importExportedAuthState. Other callers,
 * packages that are not installed and other paths get null or zero rows.
 */
package com.zalbetia.auth

import android.content.ContentValues
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.Uri
import java.security.MessageDigest
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The auth-state provider that the peer app reads and updates, behind the signature allow-list. */
@RunWith(RobolectricTestRunner::class)
class MMAuthStateProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val uri = Uri.parse("content://mm3-vf/authState")
    /**
     * A fixed certificate blob whose SHA-1 digest goes on the allow-list in setUp.
     */
    private val peerSignature = Signature("308201a1a0030201020204")
    private lateinit var provider: MMAuthStateProvider

    /**
     * Installs a package in the shadow package manager whose SigningInfo reports the given
     * signature, which the provider's caller check reads.
     */
    private fun install(name: String, signature: Signature) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            signingInfo = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(signature)) }
        })

    /**
     * Builds an auth state whose authorize and token endpoints contain the company name, so states
     * for different companies serialise to different JSON.
     */
    private fun state(company: String) = AuthState(AuthorizationServiceConfiguration(
        Uri.parse("https://127.0.0.1/oauth/$company/authorize"), Uri.parse("https://127.0.0.1/oauth/$company/token")
    ))

    /**
     * The exported state as JSON, or null when nothing is exported.
     */
    private fun exported() = MMMobileAuth.getInstance().getExportedAuthState(app)?.jsonSerializeString()

    /**
     * Queries the authState column: null when the provider returns no cursor, the text no row for
     * an empty cursor, otherwise the first row's value.
     */
    private fun queried(): String? = app.contentResolver.query(uri, arrayOf("authState"), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else "no row" }

    /**
     * Writes an authState value and returns the number of rows the provider reports as changed.
     */
    private fun update(value: String) =
        app.contentResolver.update(uri, ContentValues().apply { put("authState", value) }, null, null)

    @Before
    fun setUp() {
        // The allow-list given at start, as MainApplication gives it: SHA-1 digests of the callers.
        val digest = MessageDigest.getInstance("SHA-1").digest(peerSignature.toByteArray())
        // The authority matches the one the provider is attached under, and the column name
        // matches the one queried. Each digest is written as uppercase hex, two characters per
        // byte through %02X.
        MMMobileAuthPackage.init("mm3-vf", "voices-vf", "authState", setOf(digest.joinToString("") { "%02X".format(it) }))
        install("com.zalbetia.voices", peerSignature)
        // Signed with a different certificate, so this package's digest is not on the list.
        install("com.example.other", Signature("0badc0de"))
        provider = Robolectric.setupContentProvider(MMAuthStateProvider::class.java, "mm3-vf")
        // Exporting is enabled before the first save, and that save then also fills the exported
        // state checked below.
        MMMobileAuth.getInstance().enableExportingAuthState(app, true)
        MMMobileAuth.getInstance().saveAuthState(app, state("acme"), false)
    }

    @Test
    fun anAllowedPeerReadsAndReplacesTheExportedState() {
        shadowOf(provider).setCallingPackage("com.zalbetia.voices")
        // An allowed caller reads exactly the exported JSON.
        assertEquals(exported(), queried())

        // A valid auth-state JSON replaces the export and counts as one changed row.
        assertEquals(1, update(state("globex").jsonSerializeString()))
        assertEquals(state("globex").jsonSerializeString(), exported())
        // The local session is not touched by the peer, until the app imports the exported state.
        assertEquals(state("acme").jsonSerializeString(), MMMobileAuth.getInstance().getLocalAuthState(app)!!.jsonSerializeString())
        // Importing copies the exported state into the local session.
        MMMobileAuth.getInstance().importExportedAuthState(app)
        assertEquals(state("globex").jsonSerializeString(), MMMobileAuth.getInstance().getLocalAuthState(app)!!.jsonSerializeString())

        // An empty value clears it; a value that is no auth state changes nothing.
        assertEquals(1, update(""))
        // After clearing, the query returns a cursor with no rows rather than null.
        assertEquals("no row", queried())
        // Saving again refills the export before the invalid-value check.
        MMMobileAuth.getInstance().saveAuthState(app, state("acme"), false)
        // Unparseable JSON changes nothing and reports zero rows.
        assertEquals(0, update("{not json"))
        assertEquals(state("acme").jsonSerializeString(), exported())
    }

    @Test
    fun otherCallersAndPathsGetNothing() {
        shadowOf(provider).setCallingPackage("com.example.other")
        // A caller whose signature is not allowed gets no cursor at all, and its update changes
        // zero rows.
        assertNull(queried())
        assertEquals(0, update(state("globex").jsonSerializeString()))
        // A package that is not installed is refused the same way.
        shadowOf(provider).setCallingPackage("com.unknown.app")
        assertNull(queried())
        // The refused update left the export as it was.
        assertEquals(state("acme").jsonSerializeString(), exported())

        shadowOf(provider).setCallingPackage("com.zalbetia.voices")
        val other = Uri.parse("content://mm3-vf/other")
        // Even an allowed caller gets null and zero rows on a path other than authState; the empty
        // value, which clears the state on the right path, clears nothing here.
        assertNull(app.contentResolver.query(other, null, null, null, null))
        assertEquals(0, app.contentResolver.update(other, ContentValues().apply { put("authState", "") }, null, null))
        assertEquals(state("acme").jsonSerializeString(), exported())
    }
}
