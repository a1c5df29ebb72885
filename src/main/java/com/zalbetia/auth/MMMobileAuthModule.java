/*
 * Exposes the MMMobileAuth singleton to React Native JavaScript as a native module named
 * "MMMobileAuth". Most methods pass the application context through and turn the result into a
 * boolean, a WritableMap or a promise rejection. login and fetchFreshAccessToken settle their
 * promises later, from resolver callbacks that MMMobileAuth calls once the browser flow or the
 * token refresh finishes. Rejections use the numeric MMMobileAuthException code as a string.
 */
package com.zalbetia.auth;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Map;

import net.openid.appauth.AuthState;

class MMMobileAuthModule extends ReactContextBaseJavaModule {

    MMMobileAuthModule(ReactApplicationContext reactContext) { super(reactContext); }

    /**
     * Resolves true after the key store manager removes incompatible keys; any exception it throws
     * rejects the promise.
     */
    @ReactMethod
    public void cleanIncompatibleKeys(final Promise promise) {
        try {
            MMKeyStoreManager keyStoreManager =
                    new MMKeyStoreManager.Builder(this.getReactApplicationContext().getApplicationContext()).build();

            keyStoreManager.cleanIncompatibleKeys();

            promise.resolve(true);
        } catch (Exception exception) {
            promise.reject(exception);
        }
    }

    @ReactMethod
    public void clearExportedAuthState() {
        MMMobileAuth.getInstance().clearExportedAuthState(this.getReactApplicationContext().getApplicationContext());
    }

    @ReactMethod
    public void clearLocalAuthState() {
        MMMobileAuth.getInstance().clearLocalAuthState(this.getReactApplicationContext().getApplicationContext());
    }

    @ReactMethod
    public void clearPeerExportedAuthState() {
        MMMobileAuth.getInstance().clearPeerExportedAuthState(this.getReactApplicationContext().getApplicationContext());
    }

    /**
     * Nothing here turns the flag off again; once set, later code exchanges use
     * MMDebugConnectionBuilder.
     */
    @ReactMethod
    public void enableDevelopmentMode() {
        MMMobileAuth.getInstance().setUnprotectedTrafficAllowed(true);
    }

    /**
     * Each entry is copied as a string, so the promise receives an object with companyId and
     * apiEndpoint.
     */
    @ReactMethod
    public void fetchCompanyInfo(final Promise promise) {
        Map<String, String> map = MMMobileAuth.getInstance().fetchCompanyInfo(this.getReactApplicationContext().getApplicationContext());
        WritableMap writableMap = new WritableNativeMap();

        for (String key: map.keySet()) {
            writableMap.putString(key, map.get(key));
        }
        promise.resolve(writableMap);
    }

    /**
     * Rejects with the exception's code, for example "8" for a missing or invalid session, and
     * otherwise resolves {accessToken}.
     */
    @ReactMethod
    public void fetchFreshAccessToken(final Promise promise) {
        MMMobileAuth.getInstance().fetchFreshAccessToken(
            this.getReactApplicationContext().getApplicationContext(),
            new AccessTokenResolver() {

                @Override
                public void resolveAccessToken(
                        @Nullable String accessToken,
                        @Nullable MMMobileAuthException exception
                ) {
                    if (exception != null) {
                        promise.reject(exception.getCode(), exception.getMessage());
                    } else {
                        WritableMap map = new WritableNativeMap();
                        map.putString("accessToken", accessToken);
                        promise.resolve(map);
                    }
                }
            }
        );
    }

    /**
     * A missing session resolves {refreshToken: null} rather than rejecting.
     */
    @ReactMethod
    public void fetchRefreshToken(final Promise promise) {
        String refreshToken = MMMobileAuth.getInstance().fetchRefreshToken(this.getReactApplicationContext().getApplicationContext());

        WritableMap map = new WritableNativeMap();
        map.putString("refreshToken", refreshToken);
        promise.resolve(map);
    }

    @ReactMethod
    public void enableExportingAuthState(boolean enable) {
        MMMobileAuth.getInstance().enableExportingAuthState(
                this.getReactApplicationContext().getApplicationContext(),
                enable
        );
    }

    /**
     * Checks only this app's exported copy, not the peer's.
     */
    @ReactMethod
    public void exportedAuthStateExists(final Promise promise) {
        AuthState authState = MMMobileAuth.getInstance().getExportedAuthState(
                this.getReactApplicationContext().getApplicationContext()
        );

            promise.resolve(authState != null);
    }

    /**
     * Resolves true when an exported state was found and copied into local storage.
     */
    @ReactMethod
    public void importExportedAuthState(final Promise promise) {
        AuthState authState = MMMobileAuth.getInstance().importExportedAuthState(
                this.getReactApplicationContext().getApplicationContext()
        );

        promise.resolve(authState != null);
    }

    /**
     * Resolves true when a state was read from the peer and saved locally.
     */
    @ReactMethod
    public void importPeerExportedAuthState(final Promise promise) {
        AuthState authState = MMMobileAuth.getInstance().importPeerExportedAuthState(
                this.getReactApplicationContext().getApplicationContext()
        );

        promise.resolve(authState != null);
    }

    @ReactMethod
    public void peerExportedAuthStateExists(final Promise promise) {
        AuthState authState = MMMobileAuth.getInstance().getPeerExportedAuthState(
                this.getReactApplicationContext().getApplicationContext()
        );
        promise.resolve(authState != null);
    }

    /**
     * Each parameter value is read with getString, so the values are expected to be strings.
     */
    @ReactMethod
    public void login(
            String authorizationEndpoint,
            String tokenEndpoint,
            String redirectUri,
            String clientId,
            ReadableMap additionalParameters, // Provides support for prompt=none key
            final Promise promise
    ) {
        ReadableMapKeySetIterator iterator = additionalParameters.keySetIterator();
        HashMap<String, String> parameters = new HashMap<String, String>();

        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            parameters.put(key, additionalParameters.getString(key));
        }

        // Fall back on the application context when no current activity is available
        Context context = getCurrentActivity();
        if (context == null) {
            context = this.getReactApplicationContext().getApplicationContext();
        }

        try {
            MMMobileAuth.getInstance().login(
                    context,
                    authorizationEndpoint,
                    tokenEndpoint,
                    redirectUri,
                    clientId,
                    parameters,
                    new AuthorizationResolver() {
                        @Override
                        public void resolveAuthorization(
                                boolean status,
                                @Nullable MMMobileAuthException exception
                        ) {
                            // The status flag is ignored, and success is decided only by whether
                            // an exception is present.
                            if (exception == null) {
                                promise.resolve(true);
                            } else {
                                promise.reject(exception.getCode(), exception.getMessage());
                            }
                        }
                    }
            );
        } catch (Exception exception) {
            // Errors thrown while building or launching the request reject at once, with code "3".
            promise.reject("" + MMMobileAuthException.AUTHORIZATION_ERROR, exception.getMessage());
        }
    }

    /**
     * A null package name or signature makes getBrowserMatcher fall back to AppAuth's default
     * browser choice.
     */
    @ReactMethod
    public void setAndroidBrowserScheme(ReadableMap browserScheme) {
        String packageName = browserScheme.getString("packageName");
        String signature = browserScheme.getString("signature");
        String version = browserScheme.getString("version");

        BrowserScheme scheme = new BrowserScheme(packageName, signature, version);
        MMMobileAuth.getInstance().setAndroidBrowserScheme(scheme);
    }

    /**
     * Rejects with the code "verifySession" instead of resolving false.
     */
    @ReactMethod
    public void verifySession(final Promise promise) {
        // Only the locally stored session is checked
        if (MMMobileAuth.getInstance().isLoggedIn(this.getReactApplicationContext().getApplicationContext())) {
            promise.resolve(true);
        } else {
            promise.reject("verifySession", "Not logged in");
        }
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript finds the module under this name.
        return "MMMobileAuth";
    }
}
