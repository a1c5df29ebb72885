/*
 * Stores a component's JSON form as an encrypted file and reads it back. On write, toJson is
 * encrypted with key and written to file. On read, valueJson decrypts encryptedValue, which comes
 * from file, which comes from fileName and the component's space. Every property is a getter with
 * no backing field, so each access goes back to the disk or the key store. Read failures come back
 * as null, and write failures come back in a Result.
 */
package app.auth

import app.logging.AppLogger
import com.nordebex.core.AESCipherKey
import java.io.File
import org.json.JSONObject

interface EncryptedPersistable : TypedSessionComponent<JSONObject, AESCipherResult> {
    /**
     * Built from the class name, so renaming or moving the class points at a different file.
     */
    val fileName: String get() = PersistableHelpers.getEncryptedFileName(this)

    // Encryption key used to encrypt/decrypt the in-memory value held by this component.
    val key: AESCipherKey get() = PersistableHelpers.createKey(this)

    // File the encrypted value is written to
    val file: File get() = PersistableHelpers.resolveFile(this)

    // Encrypted value as stored in the file, or null if nothing has been stored.
    val encryptedValue: AESCipherResult? get() = PersistableHelpers.loadEncrypted(this)

    // Decrypted persisted value as JSON, or null if missing or unreadable
    val valueJson: JSONObject? get() = PersistableHelpers.readPersistedJson(this)

    /**
     * Returns the decrypted JSON as Any?, or null when there is no file or it cannot be read.
     */
    fun loadValue(): Any? = valueJson

    fun saveValue(): Result<Unit> = PersistableHelpers.writeValue(this)

    /**
     * Persisting always writes the current toJson, replacing any earlier file.
     */
    override fun persist(): Result<Unit> = saveValue()

    /**
     * Only deletes the file. A later valueJson read then returns null because loadEncrypted finds
     * no file.
     */
    override fun clearState() = PersistableHelpers.clearFile(this)

    object PersistableHelpers {

        @JvmStatic
        fun readPersistedJson(persistable: EncryptedPersistable): JSONObject? {

            // A missing file returns null here without logging. Only decrypt and parse failures
            // below are logged.
            val data = persistable.encryptedValue ?: return null
            return runCatching {
                val decrypted = persistable.key.decrypt(data).decodeToString()
                JSONObject(decrypted)
            }
                .onFailure { AppLogger.logError("failed to read persisted value", it) }
                .getOrNull()
        }

        @JvmStatic
        fun loadEncrypted(persistable: EncryptedPersistable): AESCipherResult? {
            val fileToRead = persistable.file
            return if (fileToRead.exists()) {
                AESCipherResult.fromPersistedValue(fileToRead.readText())
            } else {
                null
            }
        }

        @JvmStatic
        fun readValue(persistable: EncryptedPersistable): Any? {
            return persistable.loadValue()
        }

        @JvmStatic
        fun writeValue(persistable: EncryptedPersistable): Result<Unit> {
            // Exceptions from encryption or writing the file are caught and returned as a failed
            // Result rather than thrown.
            return runCatching {
                val encrypted = persistable.key.encrypt(persistable.toJson().toString().toByteArray())
                persistable.file.writeText(encrypted.toJson())
            }
        }

        @JvmStatic
        fun clearFile(persistable: EncryptedPersistable) {
            val fileToDelete = persistable.file
            if (fileToDelete.exists()) {
                fileToDelete.delete()
            }
        }

        @JvmStatic
        fun getEncryptedFileName(persistable: EncryptedPersistable): String {
            // For example, a component class a.b.Store maps to "a.b.Store.enc".
            return "${persistable::class.java.name}.enc"
        }

        @JvmStatic
        fun resolveFile(persistable: EncryptedPersistable): File {
            // The directory depends on space, so two components of the same class with different
            // spaces use separate files.
            return FileContainer.resolveContainer(persistable.space).getDirectory().resolve(persistable.fileName)
        }

        @JvmStatic
        fun createKey(persistable: EncryptedPersistable): AESCipherKey {
            // The app-wide keystore key, so data stored in an earlier run can be read back.
            return AESCipherKey.getKey()
        }

        @JvmStatic
        fun resetDefault(persistable: EncryptedPersistable) {
            TypedSessionComponent.ComponentHelpers.resetDefault(persistable)
        }
    }
}
