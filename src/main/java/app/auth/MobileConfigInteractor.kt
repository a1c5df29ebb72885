package app.auth

import apollo.support.ApolloManager
import app.coroutines.rethrowIfCancelled
import app.coroutines.toDeferred
import app.graphql.operations.MobileConfigQuery

public class MobileConfigInteractor(private val apolloManager: ApolloManager) : ResponseHandler {
    override suspend fun handle(stateWriter: LocaleWriter): Result<Unit> {
        // Any failure of the query becomes a failed Result, except what rethrowIfCancelled lets
        // through.
        return runCatching {
            val response = apolloManager.service.query(MobileConfigQuery()).toDeferred().await()
            val mobileConfigData = response.data.mobileConfig
            // With no mobileConfig, nothing is bound and the result is still a success.
            if (mobileConfigData != null) {
                stateWriter.bindState(
                    MobileConfigValues(
                        mm3EnabledValue = mobileConfigData.isMM3Enabled,
                        NAV4EnabledValue = mobileConfigData.isVoices2Enabled,
                        SSOEnabledValue = mobileConfigData.isSSOEnabled,
                        mobileHybridEnabledValue = mobileConfigData.isMobileHybridEnabled,
                        externalLinksDisabledValue = mobileConfigData.isExternalLinksDisabled,
                        textSelectionEnabledValue = mobileConfigData.isTextSelectionEnabled
                    )
                )
            }
        }.rethrowIfCancelled()
    }
}
