/*
 * Receives the browser result from the pending intents that login creates, sorts it into cancel,
 * success or failure, and finishes right away. On success it saves the authorization-only state,
 * then exchanges the code for tokens asynchronously. TokenResponseCallback then saves the updated
 * state and resolves the queued resolvers. On cancel or failure the resolvers are settled at once,
 * and any failure other than a cancel also clears the saved state.
 */
package com.zalbetia.auth;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.TokenResponse;

import timber.log.Timber;

public class MMMobileAuthActivity extends AppCompatActivity {

    /**
     * Only set on the success path; it is kept as a field so onDestroy can dispose it.
     */
    private AuthorizationService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get response
        Context context = getApplicationContext();
        AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(getIntent());
        AuthorizationException authResponseException = AuthorizationException.fromIntent(getIntent());

        // An intent with neither a response nor an exception, for example one opened without
        // AppAuth extras, counts as a cancel. Both cancel kinds are reported as
        // USER_CANCELED_AUTH_FLOW.
        try {
            // Process Response
            if ((authResponseException == null && authResponse == null) ||
                    AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.equals(authResponseException) ||
                    AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW.equals(authResponseException)
            ) {
                Timber.i("AuthorizationResolver Cancelled");
                MMMobileAuth.getInstance().resolvePendingAuthorizations(AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW);
            } else if (authResponse != null) {
                Timber.i("authorization successful");

                // Saving at this point stores only the authorization result, and the peer is left
                // out until tokens exist.
                AuthState authState = new AuthState(authResponse, authResponseException);
                TokenResponseCallback handleTokenExchange = new TokenResponseCallback(context, authState);

                // Save auth state
                MMMobileAuth.getInstance().saveAuthState(context, authState, false);

                // Exchange short lived code for tokens
                if (MMMobileAuth.getInstance().isUnprotectedTrafficAllowed()) {
                    // Development mode swaps in MMDebugConnectionBuilder for the token request.
                    AppAuthConfiguration appAuthConfiguration =
                            new AppAuthConfiguration.Builder()
                                    .setConnectionBuilder(MMDebugConnectionBuilder.INSTANCE)
                                    .build();
                    service = new AuthorizationService(context, appAuthConfiguration);
                } else {
                    service = new AuthorizationService(context);
                }
                service.performTokenRequest(authResponse.createTokenExchangeRequest(), handleTokenExchange);
            } else {
                // Clears the local and exported copies, then passes the AppAuth exception on,
                // which reports AUTHORIZATION_ERROR unless it is a cancel constant.
                Timber.w("authorization failed");
                // Clear previously saved auth state
                MMMobileAuth.getInstance().saveAuthState(context, null, false);
                MMMobileAuth.getInstance().resolvePendingAuthorizations(authResponseException);
            }
        } catch (Exception exception) {
            // Any unexpected exception ends as SERVER_ERROR, which the resolvers report as
            // AUTHORIZATION_ERROR.
            Timber.e(exception, "AuthorizationResolver failed");
            // Clear previously saved auth state
            MMMobileAuth.getInstance().saveAuthState(context, null, false);
            MMMobileAuth.getInstance().resolvePendingAuthorizations(AuthorizationException.GeneralErrors.SERVER_ERROR);
        } finally {
            // Runs on every path, so the activity never stays on screen.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (service != null) {
            service.dispose();
        }
        super.onDestroy();
    }

    /**
     * Static so it holds the application context rather than the finishing activity.
     */
    private static class TokenResponseCallback implements AuthorizationService.TokenResponseCallback {
        private Context context;
        private AuthState authState;

        TokenResponseCallback(Context context, AuthState authState) {
            this.context = context;
            this.authState = authState;
        }

        @Override
        public void onTokenRequestCompleted(
                @Nullable TokenResponse tokenResponse,
                @Nullable AuthorizationException authException
        ) {
            // On failure the state is set to null, which clears the local and exported copies.
            if (tokenResponse != null) {
                Timber.i("Token response successful");
                // Update AuthState with tokens
                authState.update(tokenResponse, authException);
            } else {
                Timber.w("token response failed");
                // Clear AuthState
                authState = null;
            }

            // The peer is updated only when tokens were obtained.
            MMMobileAuth.getInstance().saveAuthState(context, authState, (authState != null));

            // Fire off the promise waiting for AuthState
            MMMobileAuth.getInstance().resolvePendingAuthorizations(authException);
        }
    }
}
