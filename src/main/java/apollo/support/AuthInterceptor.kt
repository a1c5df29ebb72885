/*
 * Adds a bearer Authorization header to each HTTP request, using the token the supplied suspend
 * function returns, which it calls once per request.
 */
package apollo.support

import com.apollographql.apollo3.api.http.HttpRequest
import com.apollographql.apollo3.api.http.HttpResponse
import com.apollographql.apollo3.exception.ApolloException
import com.apollographql.apollo3.network.http.HttpInterceptor
import com.apollographql.apollo3.network.http.HttpInterceptorChain

class AuthInterceptor(
    private val fetchFreshAccessToken: suspend () -> String?
) : HttpInterceptor {
    override suspend fun intercept(request: HttpRequest, chain: HttpInterceptorChain): HttpResponse {
        // A null token throws ApolloException, so the request never reaches the network.
        val token = fetchFreshAccessToken()
            ?: throw ApolloException("access token could not be found")

        val requestWithToken = request.newBuilder()
            .addHeader("Authorization", "Bearer $token")
            .build()
        return chain.proceed(requestWithToken)
    }
}
