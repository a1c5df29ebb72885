/*
 * Supplies the normalized cache with encrypted file caches, passing the same directory, cipher and
 * parser for stored text to each one.
 */
package apollo.support

import app.auth.JsonSerializable
import app.auth.SymmetricCipher
import app.auth.Transformer
import com.apollographql.apollo3.cache.normalized.api.NormalizedCache
import com.apollographql.apollo3.cache.normalized.api.NormalizedCacheFactory
import java.io.File

class EncryptedFileCacheFactory<CipherResult : JsonSerializable<String>>(
    private val dataDirectory: File,
    private val cipherKey: SymmetricCipher<CipherResult>,
    private val cipherResultFactory: Transformer<String, CipherResult?>
) :
    NormalizedCacheFactory() {
    /**
     * Each call returns a new cache instance over the same directory.
     */
    override fun create(): NormalizedCache = EncryptedFileCache(
        dataDirectory, cipherKey, cipherResultFactory
    )
}
