package app.auth

/**
 * Narrows observeLanguage to return a FlowAsState of Language.
 */
interface CipherKeyProvider : LocaleSession {

	override fun observeLanguage(): FlowAsState<Language>
}
