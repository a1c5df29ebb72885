/*
 * Fetches the mobile configuration over GraphQL and copies its six feature flags into the given
 * writer, reporting the outcome as a Result instead of throwing.
 */
package app.auth

import apollo.support.ApolloManager
import app.coroutines.rethrowIfCancelled
import app.graphql.operations.MobileConfigQuery

public class MobileConfigInteractor(private val apolloManager: ApolloManager) : ResponseHandler {
    override suspend fun handle(stateWriter: LocaleWriter): Result<Unit> {
        // Failures from building, executing or asserting the query become a failure Result, which
        // then passes through rethrowIfCancelled before being returned.
        return runCatching {
            val response = apolloManager.service.query(MobileConfigQuery()).execute()
            val mobileConfigData = response.dataAssertNoErrors.mobileConfig
            // A response without mobileConfig leaves the writer untouched and still yields
            // success.
            if (mobileConfigData != null) {
                stateWriter.applyMobileConfig(
                    MobileConfigValues(
                        isMM3Enabled = mobileConfigData.isMM3Enabled,
                        isVoices2Enabled = mobileConfigData.isVoices2Enabled,
                        isSSOEnabled = mobileConfigData.isSSOEnabled,
                        isMobileHybridEnabled = mobileConfigData.isMobileHybridEnabled,
                        isExternalLinksDisabled = mobileConfigData.isExternalLinksDisabled,
                        isTextSelectionEnabled = mobileConfigData.isTextSelectionEnabled
                    )
                )
            }
        }.rethrowIfCancelled()
    }
}
