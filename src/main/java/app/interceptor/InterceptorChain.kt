package app.interceptor

import com.apollographql.apollo3.api.ApolloRequest
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.ApolloResponse
import kotlinx.coroutines.flow.Flow

/**
 * Start with index 0 to run every interceptor in list order. Each step builds a new chain and
 * never mutates this one.
 */
class InterceptorChain(private val interceptors: List<RequestInterceptor>, private val index: Int) : RequestChain{
    override fun <D : Operation.Data> proceed(request: ApolloRequest<D>): Flow<ApolloResponse<D>> {
        // Throws IllegalStateException if the last interceptor calls proceed, because no
        // interceptor follows it.
        check(index < interceptors.size)
        // The interceptor at index gets a chain that continues with the next one
        return interceptors[index].intercept(request, InterceptorChain(interceptors, index + 1))
    }
}
