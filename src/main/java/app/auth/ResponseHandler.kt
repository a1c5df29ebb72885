package app.auth

/**
 * Interface that enables operations interacting with LocaleWriter.
 */
interface ResponseHandler {

    /**
     * Failure is reported through the returned Result.
     */
    suspend fun handle(localeWriter: LocaleWriter): Result<Unit>
}
