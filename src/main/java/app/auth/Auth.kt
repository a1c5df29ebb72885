/*
 * Turns the callback-based MMMobileAuth library into suspend calls for login, access-token refresh
 * and logout. authorize builds authorize and token URLs from the login request and passes them to
 * the private login. login and fetchFreshAccessToken run on the IO dispatcher and suspend until
 * AuthorizationCallback or TokenCallback resumes them. getCompanyInfo and getAuthState read data
 * the library keeps locally. logout uses both to revoke the refresh token and then clears that
 * local state.
 */
package app.auth

import android.content.Context
import app.coroutines.deliverResult
import com.zalbetia.auth.AccessTokenResolver
import com.zalbetia.auth.AuthorizationResolver
import com.zalbetia.auth.BrowserScheme
import com.zalbetia.auth.MMMobileAuth
import com.zalbetia.auth.MMMobileAuthException
import com.nordebex.core.LoginRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthState
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class Auth(private val context: android.content.Context) :
    Networking {
    /**
     * Every call in this class goes through this one instance, so the browser scheme set in init
     * is in place before any login or token call.
     */
    private val mobileAuth: MMMobileAuth = MMMobileAuth.getInstance()

    init {
        mobileAuth.setAndroidBrowserScheme(
            BrowserScheme(
                AppConfig.shared.storage.env.getOAuthBrowserPackageName(),
                AppConfig.shared.storage.env.getOAuthBrowserSignature(),
                AppConfig.shared.storage.env.getOAuthBrowserVersion()
            )
        )
    }

    override suspend fun send(
        req: Request,
        retries: Int
    ): Result<Response> {
        return super.send(req, retries)
    }

    /**
     * A library error comes back as Result.failure rather than being thrown. A null token with no
     * error succeeds with null.
     */
    suspend fun fetchFreshAccessToken(): Result<String?> = withContext(Dispatchers.IO) {
        suspendCoroutine { continuation ->
            mobileAuth.fetchFreshAccessToken(
                context,
                TokenCallback(continuation)
            )
        }
    }

    override val httpClient: OkHttpClient
        get() = super.httpClient

    fun getCompanyInfo(): CompanyInfo? {
        val info = mobileAuth.fetchCompanyInfo(context)
        // Both entries must be present and non-blank, so a companyId of "c1" with a blank
        // apiEndpoint gives null.
        return info["companyId"].takeUnless { it.isNullOrBlank() }?.let { companyId ->
            info["apiEndpoint"]?.takeUnless { it.isNullOrBlank() }?.let { apiEndpoint ->
                CompanyInfo(apiEndpoint, companyId)
            }
        }
    }

    fun getAuthState(): AuthState? {
        return mobileAuth.getLocalAuthState(context)
    }

    suspend fun authorize(context: Context, request: LoginRequest) {

        val baseUrl = request.expressServerUrl.newBuilder()
            .addPathSegment(LoginRequest.OAuthEndpoint.Oauth.value)
            .addPathSegment(request.companyIdentifier)
            .build()
        val authorizeUrl = baseUrl.newBuilder()
            .addPathSegment(LoginRequest.OAuthEndpoint.Authorize.value)
            .build()
        val tokenUrl = baseUrl.newBuilder()
            .addPathSegment(LoginRequest.OAuthEndpoint.Token.value)
            .build()

        // A key is added only when its option is set, so a null prompt or a false useLocalLogin
        // leaves that key out.
        val options = mutableMapOf<String, String>().apply {
            if (request.prompt != null) {
                this[LoginRequest.LoginOption.Prompt.value] = request.prompt.value
            }

            if (request.useLocalLogin) {
                this[LoginRequest.LoginOption.UseLocal.value] = "local"
            }
        }

        login(
            context,
            authorizeUrl.toString(),
            tokenUrl.toString(),
            request.redirectURL,
            request.clientId,
            options.toMap()
        )
    }

    private suspend fun login(
        context: android.content.Context,
        authorizeUrl: String,
        tokenUrl: String,
        redirectUrl: String,
        clientId: String,
        options: Map<String, String>
    ) {
        withContext(Dispatchers.IO) {
            // On failure the library's exception, or a plain RuntimeException when none is given,
            // is thrown, so authorize throws instead of returning a Result.
            suspendCoroutine { continuation ->

                mobileAuth.login(
                    context,
                    authorizeUrl,
                    tokenUrl,
                    redirectUrl,
                    clientId,
                    options,
                    AuthorizationCallback(continuation)
                )
            }
        }
    }

    suspend fun logout(): Result<Unit> = withContext(Dispatchers.IO) {
        // If company info, the refresh token or the client id is missing, the block returns early
        // with success and no revoke request is sent.
        val logoutResult = runCatching {
            // Get the current authorization details
            val companyInfo = getCompanyInfo() ?: return@runCatching
            val authState = getAuthState()

            val refreshToken = authState?.refreshToken ?: return@runCatching
            val clientId = getAuthState()?.lastTokenResponse?.request?.clientId ?: return@runCatching

            // Create the revoke endpoint URL
            val logoutUrl = companyInfo.apiEndpoint.toHttpUrl().newBuilder()
                .addPathSegment(LoginRequest.OAuthEndpoint.Oauth.value)
                .addPathSegment(companyInfo.companyId)
                .addPathSegment("revoke")
                .build()

            // Create the form body with revoke parameters
            val formBody = FormBody.Builder()
                .add("client_id", clientId)
                .add("token_type_hint", "refresh_token")
                .add("token", refreshToken)
                .build()

            // Create and send the revoke request
            val request = Request.Builder()
                .url(logoutUrl)
                .post(formBody)
                .build()

            // Only the outcome matters, so the response is closed at once. A failed send throws
            // inside runCatching and becomes the failure result.
            send(request).getOrThrow().close()
            Unit
        }

        // Clear the local auth state regardless of the logout request result
        mobileAuth.clearLocalAuthState(context)

        // The local state is already cleared by this point, so a failed revoke still leaves the
        // user signed out locally.
        deliverResult(logoutResult)
    }

    private class TokenCallback(
        private val continuation: Continuation<Result<String?>>
    ) : AccessTokenResolver {
        override fun resolveAccessToken(
            accessToken: String?,
            error: MMMobileAuthException?
        ) {
            if (error == null) {
                continuation.resume(Result.success(accessToken))
            } else {
                continuation.resume(Result.failure(error))
            }
        }
    }

    private class AuthorizationCallback(
        private val continuation: Continuation<Unit>
    ) : AuthorizationResolver {
        override fun resolveAuthorization(
            success: Boolean,
            error: MMMobileAuthException?
        ) {
            if (success) {
                continuation.resume(Unit)
            } else {
                continuation.resumeWithException(error ?: RuntimeException())
            }
        }
    }
}
