package app.interceptor

import app.graphql.GraphqlRequest
import app.graphql.Operation
import app.graphql.Response
import kotlinx.coroutines.flow.Flow

interface RequestInterceptor {
    /**
     * An implementation may call chain.proceed to pass the request on, or return its own flow
     * instead.
     */
    fun <D : Operation.Data> intercept(request: GraphqlRequest<D>, chain: RequestChain): Flow<Response<D>>
}
