/*
 * One step of the chain: intercept may alter the request, continue through chain.proceed, or
 * answer the request itself without proceeding.
 */
package app.interceptor

import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.ApolloResponse
import kotlinx.coroutines.flow.Flow

interface RequestInterceptor {
    fun <D : Operation.Data> intercept(request: ApolloRequest<D>, chain: RequestChain): Flow<ApolloResponse<D>>
}
