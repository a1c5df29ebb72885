/*
 * Manages an AES-256 key held in the Android keystore under an alias, creating it on construction
 * if it is absent and exposing it to the inherited cipher. The key is generated for CBC mode with
 * PKCS7 padding and randomized encryption. It is StrongBox-backed when the device reports that
 * feature on API 28 or higher. clearState deletes the alias, and persist does nothing when the
 * alias already exists.
 */
package app.auth

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.nordebex.core.AESCipherKey
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.util.Calendar
import javax.crypto.KeyGenerator

/**
 * This stores a cipher key securely on the device,
 * backed by a StrongBox security module where the device has one.
 */
internal class KeystoreAesKey private constructor(
    context: Context,
    private val keyStore: KeyStore,
    private val keyAlias: String
) : AbstractAesCipher(),
    AESCipherKey {

    /**
     * Below API 28 this is false; otherwise the package manager's StrongBox feature flag decides.
     */
    private val strongBoxBacked: Boolean = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.P -> false
        else -> context
            .packageManager
            .hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE)
    }

    @JvmOverloads
    constructor(
        context: Context,
        keyAlias: String = "DefaultKey"
    ) : this(context, Companion.keyStore, keyAlias)

    init {
        // If the key can't be created, construction throws the captured exception, so no instance
        // exists without a successful persist.
        persist().getOrThrow()
    }

    companion object {

        /**
         * Each access gets and loads a new AndroidKeyStore instance; load(null) must run before
         * the store can be queried.
         */
        private val keyStore: KeyStore
            get() {
                val keyStore = KeyStore.getInstance("AndroidKeyStore")

                keyStore.load(null)

                return keyStore
            }
    }

    /**
     * The key is read from the keystore on every access rather than cached, so it reflects deletes
     * and regenerations.
     */
    @get:Throws(KeyStoreException::class, NoSuchAlgorithmException::class, UnrecoverableKeyException::class)
    override val key: Key get() = keyStore.getKey(keyAlias, null)

    /**
     * Deletes the key under the alias; data encrypted with it can't be read afterwards.
     */
    override fun clearState() {
        try {
            keyStore.deleteEntry(keyAlias)
        } catch (exception: Exception) {
            // Any deletion error surfaces as the eviction exception.
            throw AESCipherKey.EvictionFailedException()
        }
    }

    override fun persist(): Result<Unit> = runCatching {
        
        
        

        // The key is generated only when the alias is missing, so repeated persist calls keep the
        // existing key.
        if (!keyStore.containsAlias(keyAlias)) {
            val start = Calendar.getInstance().apply {
                // Validity starts one day back: a key created at noon on the 10th is valid from
                // noon on the 9th.
                add(Calendar.DAY_OF_MONTH, -1)
            }

            val end = Calendar.getInstance().apply {
                // Validity ends 30 years after creation.
                add(Calendar.YEAR, 30)
            }

            val keySpecBuilder = KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setKeyValidityStart(start.time)
                .setKeyValidityEnd(end.time)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setRandomizedEncryptionRequired(true)
                .setKeySize(256)

            // The StrongBox setter exists only from API 28.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                keySpecBuilder.setIsStrongBoxBacked(strongBoxBacked)
            }

            val keySpec = keySpecBuilder.build()

            try {
                val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")

                keyGenerator.init(keySpec)

                keyGenerator.generateKey()
            } catch (exception: Exception) {
                // Wraps generation errors; runCatching turns them into a failed Result for callers
                // and for init.
                throw AESCipherKey.PersistFailedException(exception)
            }
        }
    }
}
