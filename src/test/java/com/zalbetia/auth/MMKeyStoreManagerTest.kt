package com.zalbetia.auth

import android.content.Context
import android.net.Uri
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.KeyPairGenerator
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import keystore.AndroidKeyStoreProvider
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The auth state kept encrypted under the keystore's RSA-wrapped AES key, as a restarted app reads it. */
@RunWith(RobolectricTestRunner::class)
class MMKeyStoreManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("authPreferences", Context.MODE_PRIVATE)
    private val json = AuthState(AuthorizationServiceConfiguration(
        Uri.parse("https://127.0.0.1/oauth/acme/authorize"), Uri.parse("https://127.0.0.1/oauth/acme/token")
    )).jsonSerializeString()

    @Before
    fun installKeystore() = AndroidKeyStoreProvider.install()

    /** What a new process reads: the stored value, through a manager of its own. */
    private fun readAfterRestart() = MMKeyStoreManager.Builder(app).build().decrypt(prefs.getString("authState", null))

    @Test
    fun theSavedAuthStateIsReadBackAfterARestart() {
        MMMobileAuth.getInstance().saveAuthState(app, AuthState.jsonDeserialize(json), false)
        val stored = prefs.getString("authState", null)!!
        assertFalse(stored.contains("acme"))
        assertEquals(json, readAfterRestart())
    }

    @Test
    fun stateUnderTheOldKeyAliasIsMovedToTheNewKey() {
        // What an older version left: an RSA pair under the old alias wrapping the AES key with
        // PKCS1, and the state encrypted under the stored legacy IV without an IV prefix.
        val oldAlias = "com.zalbetia.mobile.auth.key_alias"
        val pair = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore").apply {
            initialize(KeyGenParameterSpec.Builder(oldAlias, KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT).build())
        }.generateKeyPair()
        val aes = ByteArray(16) { it.toByte() }
        val iv = "0123456789abcdef"
        val wrapped = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, pair.public) }.doFinal(aes)
        val legacy = Cipher.getInstance("AES/CBC/PKCS5Padding")
            .apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(aes, "AES"), IvParameterSpec(iv.toByteArray())) }
            .doFinal(json.toByteArray())
        prefs.edit().putString("authKey", Base64.encodeToString(wrapped, Base64.DEFAULT)).putString("ivxKey", iv)
            .putString("authState", Base64.encodeToString(legacy, Base64.DEFAULT)).commit()

        MMKeyStoreManager.Builder(app).build()

        assertFalse(KeyStore.getInstance("AndroidKeyStore").apply { load(null) }.containsAlias(oldAlias))
        assertTrue(prefs.getString("authState", null)!!.contains("::"))
        assertEquals(json, readAfterRestart())
    }
}
