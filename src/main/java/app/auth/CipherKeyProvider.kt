/*
 * Declares a LocaleSession that also exposes the current Language as observable state.
 */
package app.auth

interface CipherKeyProvider : LocaleSession {

	fun observeLanguage(): FlowAsState<Language>
}
