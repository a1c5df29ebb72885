/*
 * Declares a single conversion from a non-null input type to a result type.
 */
package app.auth

interface Transformer<
	in Input : Any,
	out CipherResult
	> {

	fun transform(input: Input): CipherResult
}
