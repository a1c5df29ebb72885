/*
 * Keeps two OpenID AppAuth states, a local one and an exported one, each cached in a static field
 * and stored encrypted in a private SharedPreferences file under its own key. Reads check the
 * cache first and otherwise decrypt and deserialize the stored JSON. Writes update the cache, then
 * encrypt and store the state. The current company id and API endpoint both come from the token
 * endpoint of the local state's last token response, so they are empty until a token response
 * exists.
 */
package com.zalbetia.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import net.openid.appauth.AuthState;

import timber.log.Timber;

public class MMMobileAuthStore {

    //static stored variables
    private static MMMobileAuthStore sharedInstance = new MMMobileAuthStore();

    //static stored prefrences fields
    private static final String AUTH_PREFERENCES = "authPreferences";
    private static final String EXPORTED_AUTH_STATE_KEY = "exportedAuthState";
    private static final String LOCAL_AUTH_STATE_KEY = "authState";

    //cached auth states
    private static AuthState localAuthState;
    private static AuthState exportedAuthState;



    private MMMobileAuthStore() {
    }

    public static MMMobileAuthStore getInstance() {
        return sharedInstance;
    }

    public AuthState getLocalAuthState(Context context) {
        // A null result is not cached, so while nothing is stored each call reads and decrypts the
        // preferences again.
        if (localAuthState == null) {
            localAuthState = getAuthState(context, LOCAL_AUTH_STATE_KEY);
        }
        return localAuthState;
    }

    AuthState getExportedAuthState(Context context) {
        if (exportedAuthState == null) {
            exportedAuthState = getAuthState(context, EXPORTED_AUTH_STATE_KEY);
        }
        return exportedAuthState;
    }

    void setLocalAuthState(Context context, AuthState authState) {
        // The cache is set before the write, so if encryption or saving fails and is only logged,
        // the new state still stays in memory for this process.
        localAuthState = authState;
        setAuthState(context, authState, LOCAL_AUTH_STATE_KEY);
    }

    void setExportedAuthState(Context context, AuthState authState) {
        exportedAuthState = authState;
        setAuthState(context, authState, EXPORTED_AUTH_STATE_KEY);
    }

    String getCurrentCompanyId(Context context) {
        return getCompanyId(getLocalAuthState(context));
    }

    String getCurrentApiEndpoint(Context context) {
        return getApiEndpoint(getLocalAuthState(context));
    }

    /**
     * Returns null when the stored text decrypts to null or empty, or when any step throws; errors
     * are logged, not passed to the caller.
     */
    private AuthState getAuthState(Context context, String sharedPreferencesKey) {
        AuthState authState = null;
        try {
            MMKeyStoreManager keyStoreManager = new MMKeyStoreManager.Builder(context).build();
            String authStateAsString = getSharedPreferences(context).getString(sharedPreferencesKey, null);
            authStateAsString = keyStoreManager.decrypt(authStateAsString);
            if (authStateAsString == null || authStateAsString.isEmpty()) {
                return authState;
            }
            authState = AuthState.jsonDeserialize(authStateAsString);
        } catch (Exception exception) {
            Timber.e(exception, "Error reading auth state");
        }
        return authState;
    }

    private void setAuthState(Context appContext, AuthState authState, String sharedPreferencesKey) {
        try {
            MMKeyStoreManager keyStoreManager = new MMKeyStoreManager.Builder(appContext).build();
            // A null state is saved as an empty string instead of removing the key.
            String authStateJson = "";
            if (authState != null) {
                authStateJson = keyStoreManager.encrypt(authState.jsonSerializeString());
            }
            getSharedPreferences(appContext)
                    .edit()
                    .putString(sharedPreferencesKey, authStateJson)
                    .apply();
            Timber.d("Saved the auth state in sharedPreferencesKey: " + sharedPreferencesKey);
        } catch (Exception exception) {
            Timber.e(exception, "Error while setting auth state in sharedPreferencesKey: " + sharedPreferencesKey);
        }
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(AUTH_PREFERENCES, Context.MODE_PRIVATE);
    }

    Uri getLastTokenEndpoint(AuthState authState) {
        if (authState != null && authState.getLastTokenResponse() != null) {
            return authState.getLastTokenResponse().request.configuration.tokenEndpoint;
        } else {
            return null;
        }
    }

    String getApiEndpoint(AuthState authState) {
        Uri tokenEndpoint = getLastTokenEndpoint(authState);
        if (tokenEndpoint == null) {
            return "";
        }
        return tokenEndpoint.getScheme() + "://" + tokenEndpoint.getEncodedAuthority() + "/";
    }

    String getCompanyId(AuthState authState) {
        Uri tokenEndpoint = getLastTokenEndpoint(authState);
        if (tokenEndpoint == null) {
            return "";
        }
        String companyId = "";
        String path = tokenEndpoint.getPath();
        if (path != null && !path.trim().isEmpty()) {
            // The leading slash gives an empty first segment, so index 2 is the second path
            // component: /oauth/abc/token splits into "", oauth, abc, token and gives abc, while a
            // shorter path gives an empty id.
            String[] segments = path.split("/");
            if (segments.length > 2) {
                companyId = segments[2];
            }
        }
        return companyId;
    }
}
