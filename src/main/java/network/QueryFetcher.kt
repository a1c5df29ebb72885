/*
 * Declares a single way to run an Apollo request and receive its responses as a Flow.
 */
package network

import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation

import kotlinx.coroutines.flow.Flow

interface QueryFetcher {
    fun <D : Operation.Data> fetch(request: ApolloRequest<D>): Flow<ApolloResponse<D>>
}
