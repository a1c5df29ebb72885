/*
 * Holds an IV and a ciphertext as byte arrays and turns them into a persisted string and back.
 * toJson puts each array through the bridge encode and stores it as text under "iv" and
 * "cipherText". fromPersistedValue reads those keys back through decode. equals and hashCode
 * compare array contents.
 */
package app.auth

import app.bridge.decode
import app.bridge.encode
import app.bridge.jsonOf
import org.json.JSONObject

data class AESCipherResult(
    val iv: ByteArray,
    val cipherText: ByteArray,
) : JsonSerializable<String> {

    override fun toJson(): String = jsonOf(
        "iv" to iv.encode().decodeToString(),
        "cipherText" to cipherText.encode().decodeToString(),
    ).toString()

    /**
     * A data class compares ByteArray fields by reference, so this override compares contents. Two
     * results with equal bytes in separate arrays are then equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AESCipherResult) return false

        if (!iv.contentEquals(other.iv)) return false
        if (!cipherText.contentEquals(other.cipherText)) return false

        return true
    }

    /**
     * Built from the content hashes to stay consistent with the content-based equals.
     */
    override fun hashCode(): Int {
        var result = iv.contentHashCode()
        result = 31 * result + cipherText.contentHashCode()
        return result
    }

    companion object {
        /**
         * Any exception yields null instead of propagating. That covers malformed JSON, a missing
         * key or a failed decode.
         */
        fun fromPersistedValue(persistedValue: String): AESCipherResult? = try {
            val json = JSONObject(persistedValue)

            AESCipherResult(
                iv = json.getString("iv").toByteArray().decode(),
                cipherText = json.getString("cipherText").toByteArray().decode(),
            )
        } catch (_: Exception) {
            null
        }
    }
}
