package app.auth

interface RemoteSessionApi {
    /**
     * The current state may be null, and the outcome is reported through Result.
     */
    suspend fun fetchSessionData(current: LocaleState?): Result<Unit>
    fun translate(item: String, runtime: LocaleSession): String
    suspend fun checkSessionValid(current: LocaleState?): Boolean
    suspend fun updateLanguage(lang: Language, current: LocaleState?): Result<Unit>
}
