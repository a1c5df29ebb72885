/*
 * Exposes AESCipherResult.fromPersistedValue as a Transformer, so unparseable input becomes null.
 */
package app.auth

class AESCipherResultParser : Transformer<String, AESCipherResult?> {
    override fun transform(input: String): AESCipherResult? {
        return AESCipherResult.fromPersistedValue(input)
    }
}
