/*
 * Stands for the rest of an interceptor chain: proceed passes a request onward and returns its
 * responses as a Flow.
 */
package app.interceptor

import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.ApolloResponse
import kotlinx.coroutines.flow.Flow

interface RequestChain {
    fun <D : Operation.Data> proceed(request: ApolloRequest<D>): Flow<ApolloResponse<D>>
}
