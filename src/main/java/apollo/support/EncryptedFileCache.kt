/*
 * Stores each normalized-cache record as a file holding the JSON of its encrypted bytes. Writes
 * encrypt the text and serialize the cipher result, and reads parse that JSON back and decrypt it,
 * both in the default charset.
 */
package apollo.support

import app.auth.JsonSerializable
import app.auth.SymmetricCipher
import app.auth.Transformer
import java.io.File
import java.nio.charset.Charset

internal class EncryptedFileCache<CipherResult : JsonSerializable<String>>(
    dataDirectory: File,
    private val cipherKey: SymmetricCipher<CipherResult>,
    private val cipherResultFactory: Transformer<String, CipherResult?>,
) : FileNormalizedCache(dataDirectory) {
    override fun fileSuffix(): String = ".apollo.enc"

    override fun readRecordText(file: File): String? {
        if (!file.exists()) return null
        // Returns null both when the file is missing and when the parser yields null for the
        // stored text.
        return cipherResultFactory.transform(file.readText(Charset.defaultCharset()))?.let { field ->
            String(cipherKey.decrypt(field), Charset.defaultCharset())
        }
    }

    override fun writeRecordText(file: File, contents: String) {
        file.writeText(
            text = cipherKey.encrypt(contents.toByteArray(Charset.defaultCharset())).toJson(),
            charset = Charset.defaultCharset()
        )
    }
}
