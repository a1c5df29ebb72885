/*
 * Declares encryption of bytes into a result type and decryption back to bytes.
 */
package app.auth

interface SymmetricCipher<CipherResult> {

	fun encrypt(clearInput: ByteArray): CipherResult

	fun decrypt(cipherResult: CipherResult): ByteArray
}
