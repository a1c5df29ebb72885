/*
 * Runs the feature-flags GraphQL query and hands the mobile flags to the StorageHandler. The
 * outcome is returned as a Result rather than thrown.
 */
package app.auth

import app.graphql.operations.FeatureFlagsQuery
import app.coroutines.rethrowIfCancelled
import apollo.support.ApolloManager

class FeatureFlagsInteractor(
    private val apolloManager: ApolloManager,
) : RequestHandler {

    override suspend fun handle(storageHandler: StorageHandler): Result<Unit> {
        val result = try {
            val response = apolloManager.service.query(
                FeatureFlagsQuery(),
            ).execute()

            // If data is null or of another type, this cast throws. The catch below turns that
            // into a failure.
            val data = response.data as FeatureFlagsQuery.Data
            storageHandler.applyFeatureFlags(
                FeatureFlagsValues(data.mobileFeatureFlags),
            )
            Result.success(Unit)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        return result.rethrowIfCancelled()
    }
}
