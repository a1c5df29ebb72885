package app.interceptor

import app.graphql.GraphqlRequest
import app.graphql.Operation
import app.graphql.Response
import kotlinx.coroutines.flow.Flow

interface RequestChain {
    /**
     * Passes the request to what follows in the chain and returns its flow of responses.
     */
    fun <D : Operation.Data> proceed(request: GraphqlRequest<D>): Flow<Response<D>>
}
