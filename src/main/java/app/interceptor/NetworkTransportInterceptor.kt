/*
 * Ends an interceptor chain by handing each request straight to a QueryFetcher and never calling
 * chain.proceed, so it must sit last in the list.
 */
package app.interceptor

import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Subscription
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import network.QueryFetcher

class NetworkTransportInterceptor(
    private val networkTransport: QueryFetcher,
    private val subscriptionNetworkTransport: QueryFetcher,
    private val dispatcher: CoroutineDispatcher
) : RequestInterceptor {
    /**
     * The when runs eagerly, so an operation that is neither Query nor Subscription throws
     * IllegalStateException here, not on collection; flowOn runs the fetch upstream on dispatcher.
     */
    override fun <D : Operation.Data> intercept(request: ApolloRequest<D>, chain: RequestChain): Flow<ApolloResponse<D>> {
        // Queries go through networkTransport, subscriptions through subscriptionNetworkTransport
        return when (val operation = request.operation){
            is Query -> networkTransport.fetch(request)
            is Subscription -> subscriptionNetworkTransport.fetch(request)
            else -> error("")
        }.flowOn(dispatcher)
    }
}
