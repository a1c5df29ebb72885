/*
 * Runs an OAuth2 authorization-code login through AppAuth and keeps the resulting AuthState in
 * three places: local storage, an exported copy in MMMobileAuthStore, and a peer app's content
 * provider reached by a content URI. login builds the request, opens the browser with pending
 * intents that return to MMMobileAuthActivity, and queues the caller's resolver. That activity
 * later calls saveAuthState and resolvePendingAuthorizations to finish the flow. init sets the
 * static authority and path that every peer read or write depends on, so it needs to run first.
 * The singleton also holds the browser scheme, the development-mode flag and the export switch,
 * which later calls read.
 */
package com.zalbetia.auth;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.browser.BrowserAllowList;
import net.openid.appauth.browser.BrowserMatcher;
import net.openid.appauth.browser.VersionRange;
import net.openid.appauth.browser.VersionedBrowserMatcher;

import org.json.JSONException;

import timber.log.Timber;

/**
 * Native Mobile authentication class that handles the OAuth2 login flow and gets
 * fresh access tokens
 */
public class MMMobileAuth {

    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * object.
     */
    private static final MMMobileAuth instance = new MMMobileAuth();
    /**
     * Created when the class loads; the provider is configured through the static
     * MMAuthStateProvider.init call in init.
     */
    private static final MMAuthStateProvider authStateProvider = new MMAuthStateProvider();
    /**
     * These three stay null until init runs; getPeerAuthStateURI reads the peer authority and the
     * shared path.
     */
    private static String authStateProviderAuthority;
    private static String authStateProviderPath;
    private static String peerAuthStateProviderAuthority;
    /**
     * Resolvers wait here from login until the activity reports an outcome; the concurrent queue
     * lets login add and resolvePendingAuthorizations drain it without extra locking.
     */
    private final ConcurrentLinkedQueue<AuthorizationResolver> pendingAuthorizationResolvers =
            new ConcurrentLinkedQueue<>();
    /**
     * When true, MMMobileAuthActivity runs the code exchange through MMDebugConnectionBuilder.
     */
    private boolean unprotectedTrafficAllowed = false;
    /**
     * Null means AppAuth picks the browser with its own default rules.
     */
    private BrowserScheme oAuthBrowserScheme = null;
    /**
     * Starts true, so a first enableExportingAuthState(true) call changes nothing.
     */
    private boolean exportingAuthStateEnabled = true;

    private MMMobileAuth() {}

    /**
     * True only when the provider answers with at least one row; a null cursor is accepted by
     * try-with-resources and yields false, and a non-null cursor is closed on return.
     */
    private static boolean checkURIResource(Context context, Uri authStateURI) {
        try (
            Cursor authStateCursor =
                    getPeerAuthStateCursor(context, authStateURI)
        ) {
            return isCursorValid(authStateCursor);
        }
    }

    /**
     * Uri.parse does not check the strings, so a malformed endpoint only shows up later inside
     * AppAuth.
     */
    private AuthorizationServiceConfiguration createConfiguration(
            String authorizationEndpoint,
            String tokenEndpoint
    ) {
        Uri authorizationEndPointUri = Uri.parse(authorizationEndpoint);
        Uri tokenEndPointUri = Uri.parse(tokenEndpoint);

        return new AuthorizationServiceConfiguration(
                authorizationEndPointUri,
                tokenEndPointUri,
                null // We don't need to pass dynamic registration endpoint
        );
    }

    /**
     * Returns an allow-list only when both package and signature are set; for example, a scheme
     * with a package but a null signature returns null, and the caller then uses AppAuth's default
     * browser choice.
     */
    private BrowserMatcher getBrowserMatcher() {
        if (oAuthBrowserScheme != null) {
            String packageName = oAuthBrowserScheme.getPackageName();
            String signature = oAuthBrowserScheme.getSignature();
            String version = oAuthBrowserScheme.getVersion();

            if (packageName != null && signature != null) {
                VersionRange browserVersion = VersionRange.atLeast(version);
                // Match the configured browser both with and without custom tabs
                return new BrowserAllowList(
                        new VersionedBrowserMatcher(packageName, signature, true, browserVersion),
                        new VersionedBrowserMatcher(packageName, signature, false, browserVersion)
                );
            }
        }
        return null;
    }

    public static MMMobileAuth getInstance() {
        return instance;
    }

    /**
     * Asks for the single "authState" column with no selection or sort; the result may be null,
     * which callers check through isCursorValid.
     */
    private static Cursor getPeerAuthStateCursor(Context context, Uri authStateURI) {
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.query(
            authStateURI,
            new String[] {"authState"},
            null,
            null,
            null
        );
    }

    private static Uri getPeerAuthStateURI() {
        return new Uri.Builder()
                .scheme("content")
                .authority(peerAuthStateProviderAuthority)
                .encodedPath(authStateProviderPath)
                .build();
    }

    /**
     * Configures this app's own provider and stores the peer authority for later peer reads and
     * writes.
     */
    public static void init(
        String myAuthority,
        String peerAuthority,
        String sharedPath,
        Set<String> sharedPreferenceNames
    ) {
        MMAuthStateProvider.init(myAuthority, sharedPath, sharedPreferenceNames);
        authStateProviderAuthority = myAuthority;
        peerAuthStateProviderAuthority = peerAuthority;
        authStateProviderPath = sharedPath;
    }

    /**
     * moveToFirst returns false on an empty cursor, so an empty provider counts as missing; on
     * success it also leaves the cursor on the row that getString(0) reads.
     */
    private static boolean isCursorValid(Cursor authStateCursor) {
        return authStateCursor != null && authStateCursor.moveToFirst();
    }

    /**
     * Starts the browser flow and returns at once; the result does not come back here but through
     * the pending intents that open MMMobileAuthActivity.
     */
    private void loginWithAuthorizationRequest(Context context, AuthorizationRequest authorizationRequest) {
        AuthorizationService authorizationService;
        BrowserMatcher browserMatcher = getBrowserMatcher();
        if (browserMatcher != null) {
            AppAuthConfiguration appAuthConfiguration =
                    new AppAuthConfiguration.Builder()
                            .setBrowserMatcher(browserMatcher)
                            .build();
            authorizationService = new AuthorizationService(context, appAuthConfiguration);
        } else {
            authorizationService = new AuthorizationService(context);
        }

        // Below Android 12 no flag is needed, so it starts at 0; from 12 on a PendingIntent must
        // declare its mutability, and mutable lets the result extras be filled in when the intent
        // is sent.
        int pendingIntentFlags = 0;
        // Pending intents are marked mutable on Android 12 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlags |= PendingIntent.FLAG_MUTABLE;
        }

        // Both intents are equal and use the same request code, so Android hands back one shared
        // PendingIntent; the activity tells the outcomes apart by whether the returned intent
        // carries a response, an exception or neither.
        Intent completeIntent = new Intent(context, MMMobileAuthActivity.class);
        Intent cancelIntent = new Intent(context, MMMobileAuthActivity.class);
        authorizationService.performAuthorizationRequest(
                authorizationRequest,
                PendingIntent.getActivity(
                        context,
                        authorizationRequest.hashCode(),
                        completeIntent,
                    pendingIntentFlags
                ),
                PendingIntent.getActivity(
                        context,
                        authorizationRequest.hashCode(),
                        cancelIntent,
                    pendingIntentFlags
                )
        );
        // Disposing right after the launch is enough, because this service is not used to receive
        // the result.
        authorizationService.dispose();
    }

    /**
     * Writing null to the store removes the exported copy.
     */
    void clearExportedAuthState(Context context) {
        Timber.i("Clearing exported auth state");
        saveExportedAuthState(context, null);
        Timber.i("Cleared exported auth state");
    }

    /**
     * Clears only the local copy; the exported and peer copies stay as they are.
     */
    public void clearLocalAuthState(Context context) {
        Timber.i("Clearing the auth state");
        saveLocalAuthState(context, null);
        Timber.i("Cleared the auth state");
    }

    /**
     * The peer receives an empty string, and getPeerExportedAuthState later reads that back as
     * null.
     */
    void clearPeerExportedAuthState(Context context) {
        Timber.i("Clearing peer's exported auth state");
        updatePeerExportedAuthState(context, null);
        Timber.i("Cleared peer's exported auth state");
    }

    /**
     * Does nothing when the value is unchanged. Turning export off clears both the own exported
     * copy and the peer's copy. Turning it on pushes the current local state to both, and if there
     * is no local session, that null clears them instead.
     */
    void enableExportingAuthState(Context context, boolean enable) {
        if (enable == exportingAuthStateEnabled) {
            return;
        } else {
            exportingAuthStateEnabled = enable;
        }

        if (enable == false) {
            clearExportedAuthState(context);
            clearPeerExportedAuthState(context);
        } else {
            AuthState authState = getLocalAuthState(context);
            saveExportedAuthState(context, authState);
            updatePeerExportedAuthState(context, authState);
        }
    }

    /**
     * The result always has exactly the keys companyId and apiEndpoint, holding whatever the store
     * returns for the current company.
     */
    public Map<String, String> fetchCompanyInfo(Context context) {
        Map<String, String> map = new HashMap<>();

        // fetch companyId from company data
        String companyId = MMMobileAuthStore.getInstance().getCurrentCompanyId(context);
        map.put("companyId", companyId);

        // fetch api endpoint from company data
        String apiEndpoint = MMMobileAuthStore.getInstance().getCurrentApiEndpoint(context);
        map.put("apiEndpoint", apiEndpoint);

        Timber.d("Fetched company info");

        return map;
    }

    /**
     * With no local session, the resolver is called at once with INVALID_SESSION. Otherwise
     * AppAuth hands tokens to the callback, refreshing them first when needed, and the resolver
     * runs later from that callback. On failure the state is saved locally and exported but not to
     * the peer; on success it is also pushed to the peer.
     */
    public void fetchFreshAccessToken(
            Context context,
            AccessTokenResolver responseResolver
    ) {
        AuthState authState = getLocalAuthState(context);

        if (authState != null) {
            AuthorizationService authService = new AuthorizationService(context);
            authState.performActionWithFreshTokens(authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(
                        @Nullable String accessToken,
                        @Nullable String idToken,
                        @Nullable AuthorizationException exception
                ) {
                    // The AppAuth error string becomes the message, and the code INVALID_SESSION
                    // reaches JavaScript as "8".
                    if (exception != null) {
                        responseResolver.resolveAccessToken(
                                null,
                                new MMMobileAuthException(
                                        MMMobileAuthException.INVALID_SESSION,
                                        exception.error // Set error as message
                                )
                        );

                        // Store the auth state without notifying the peer
                        saveAuthState(context, authState, false);

                        Timber.e("Failed to find fresh access token");
                    } else {
                        responseResolver.resolveAccessToken(accessToken, null);

                        // Update cached auth state
                        saveAuthState(context, authState, true);

                        Timber.i("Found fresh access token");
                    }
                    // The service must stay alive until this callback runs, so it is disposed here
                    // rather than after the call above.
                    authService.dispose(); // Dispose the current authService and create a new one when needed
                }
            });
        } else {
            responseResolver.resolveAccessToken(
                    null,
                    new MMMobileAuthException(
                            MMMobileAuthException.INVALID_SESSION,
                            "Session Not Found" // Set error as message
                    )
            );

            Timber.w("Failed to find existing session while refreshing");
        }
    }

    /**
     * Returns null both when there is no session and when the session holds no refresh token.
     */
    @Nullable
    String fetchRefreshToken(Context context) {
        AuthState authState = getLocalAuthState(context);

        return (authState != null) ? authState.getRefreshToken() : null;
    }

    @Nullable
    AuthState getExportedAuthState(Context context) {
        return MMMobileAuthStore.getInstance().getExportedAuthState(context);
    }

    /**
     *
     * @return authentiation state (can be null)
     */
    @Nullable
    public AuthState getLocalAuthState(Context context) {
        // Restore existing auth state
        return MMMobileAuthStore.getInstance().getLocalAuthState(context);
    }

    /**
     * Returns null when the peer provider is missing or empty, or when it holds a null value. A
     * cleared peer holds an empty string, which fails to parse as JSON, so it also ends as null,
     * with an error logged.
     */
    @Nullable
    AuthState getPeerExportedAuthState(Context context) {
        Uri authStateURI = getPeerAuthStateURI();

        try {
            try (
                Cursor authStateCursor = getPeerAuthStateCursor(context, authStateURI)
            ) {
                if (isCursorValid(authStateCursor)) {
                    final String serializedAuthState = authStateCursor.getString(0);
                    if (serializedAuthState != null) {
                        return AuthState.jsonDeserialize(serializedAuthState);
                    }
                }
            }
        } catch (JSONException exc) {
            Timber.e(exc, "Failed to deserialize non-null auth state");
        }

        return null;
    }

    /**
     * Copies the exported state into local storage, and into the export again if exporting is on,
     * without pushing it to the peer.
     */
    @Nullable
    AuthState importExportedAuthState(Context context) {
        AuthState authState = MMMobileAuthStore.getInstance().getExportedAuthState(context);
        if (authState != null) {
            saveAuthState(context, authState, false);
        }

        return authState;
    }

    /**
     * sharedStorage is false, so a state read from the peer is not written straight back to it.
     */
    @Nullable
    AuthState importPeerExportedAuthState(Context context) {
        AuthState authState = getPeerExportedAuthState(context);
        if (authState != null) {
            saveAuthState(context, authState, false);
        }

        return authState;
    }

    /**
     * Only checks that a local state exists; token expiry is not checked.
     */
    boolean isLoggedIn(Context context) {
        Timber.i("Verifying existing session");

        AuthState authState = getLocalAuthState(context);

        return authState != null;
    }

    boolean isUnprotectedTrafficAllowed() {
        return unprotectedTrafficAllowed;
    }


    /**
     * The caller's map is copied, so removing "prompt" does not change it, and it must not be
     * null. For example, {"prompt":"none","foo":"x"} sets the request's prompt to "none" and sends
     * only {"foo":"x"} as extras.
     */
    public void login(
            Context context,
            String authorizationEndpoint,
            String tokenEndpoint,
            String redirectUri,
            String clientId,
            Map<String, String> additionalParameters,
            AuthorizationResolver resolver
    ) {
        AuthorizationServiceConfiguration authorizationServiceConfiguration =
                createConfiguration(authorizationEndpoint, tokenEndpoint);

        Uri redirectUriVal = Uri.parse(redirectUri);

        // Build Authorization Request
        AuthorizationRequest.Builder authorizationRequestBuilder = new AuthorizationRequest.Builder(
                authorizationServiceConfiguration,
                clientId,
                ResponseTypeValues.CODE,
                redirectUriVal
        );

        // Set custom parameters
        Map<String, String> parameters = new HashMap<>(additionalParameters);

        if (parameters.containsKey("prompt")) {
            authorizationRequestBuilder = authorizationRequestBuilder.setPrompt(parameters.get("prompt"));
            parameters.remove("prompt");
        }
        authorizationRequestBuilder = authorizationRequestBuilder.setAdditionalParameters(parameters);

        AuthorizationRequest authorizationRequest = authorizationRequestBuilder.build();
        loginWithAuthorizationRequest(context, authorizationRequest);
        // Store resolver to fire promise later
        pendingAuthorizationResolvers.add(resolver);
        Timber.d("Initiated login flow");
    }

    /**
     * Every queued resolver gets the same outcome. The cancel errors are matched by identity with
     * the GeneralErrors constants, and any other exception becomes AUTHORIZATION_ERROR. A null
     * from poll means another thread emptied the queue, so the loop stops.
     */
    void resolvePendingAuthorizations(@Nullable AuthorizationException authException) {
        while (!pendingAuthorizationResolvers.isEmpty()) {
            AuthorizationResolver resolver = pendingAuthorizationResolvers.poll();
            if (resolver != null) {
                if (authException != null) {
                    if (
                            authException == AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW
                            || authException == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW
                    ) {
                        resolver.resolveAuthorization(
                                false,
                                new MMMobileAuthException(
                                        MMMobileAuthException.AUTHORIZATION_CANCELLED,
                                        "AuthorizationResolver Cancelled"
                                )
                        );
                    } else {
                        resolver.resolveAuthorization(
                                false,
                                new MMMobileAuthException(
                                        MMMobileAuthException.AUTHORIZATION_ERROR,
                                        "AuthorizationResolver Error"
                                )
                        );
                    }
                } else {
                    resolver.resolveAuthorization(true, null);
                }
            } else {
                break;
            }
        }
    }

    /**
     * A null authState clears each copy that is written. The local copy is always written, the
     * exported copy only while exporting is on, and the peer only when sharedStorage is true.
     */
    public void saveAuthState(Context context, AuthState authState, boolean sharedStorage) {
        // Save to our own local preferences
        saveLocalAuthState(context, authState);
        if (exportingAuthStateEnabled) {
            // save it to the sharedStorage
            saveExportedAuthState(context, authState);
        }
        if (sharedStorage) {
            // let our twin know about the other
            updatePeerExportedAuthState(context, authState);
        }
    }

    void saveExportedAuthState(Context context, AuthState authState) {
        MMMobileAuthStore.getInstance().setExportedAuthState(context, authState);
    }

    void saveLocalAuthState(Context context, AuthState authState) {
        MMMobileAuthStore.getInstance().setLocalAuthState(context, authState);
    }

    /**
     * Read on the next login through getBrowserMatcher.
     */
    public void setAndroidBrowserScheme(BrowserScheme browserScheme) {
        oAuthBrowserScheme = browserScheme;
    }

    void setUnprotectedTrafficAllowed(boolean allow) {
        unprotectedTrafficAllowed = allow;
    }

    /**
     * Writes only when the peer provider returns a row, so a missing peer is not treated as an
     * error. A null state is written as an empty string. Returns true when the update reports at
     * least one changed row.
     */
    boolean updatePeerExportedAuthState(Context context, AuthState authState) {
        Timber.i("updating peer auth state");
        Uri authStateURI = getPeerAuthStateURI();

        // Test the resource actually exists before using it
        if (checkURIResource(context, authStateURI)) {
            ContentValues contentValues = new ContentValues();

            contentValues.put(
                    "authState",
                    authState != null ? authState.jsonSerializeString() : ""
            );

            ContentResolver contentResolver = context.getContentResolver();
            final int numrows = contentResolver.update(authStateURI, contentValues, null, null);
            Timber.i("updated peer auth state");
            return (numrows > 0);
        } else {
            Timber.i("no peer auth state to update");
            return false;
        }
    }
}
