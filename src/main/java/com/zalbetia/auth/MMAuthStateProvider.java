package com.zalbetia.auth;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;

import com.facebook.common.util.Hex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

import net.openid.appauth.AuthState;

import org.json.JSONException;

import timber.log.Timber;

/**
 * Provider that sources authorization state from {@link MMMobileAuth}.
 * <p>
 * This content provider allows other apps to access the authState stored in {@link MMMobileAuth}. Only apps whose
 * signature digest is in the allowed set will be given access to the authorization data.
 */
public class MMAuthStateProvider extends ContentProvider {

    /**
     * Static and shared by every provider instance. It matches nothing until init registers an
     * authority and path, so query and update return null or 0 before then.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Filled only by init and never cleared. Repeated init calls accumulate signatures.
     */
    private static final Set<String> allowedShaSignatures = new HashSet<>();

    // These constants do not matter much since there's only one path
    static final int AUTH_STATE_PATH_URI = 1;
    static final String AUTH_STATE_COLUMN_NAME = "authState";

    /**
     * Hashes every signer certificate of the calling package into one digest and returns it as
     * hex. Returns null when the package or algorithm cannot be found.
     */
    private String getCallerSignature() {
        String callerPackageName = getCallingPackage();
        try {
            // "SHA" resolves to SHA-1. With two certificates the result is one digest over both,
            // so it matches neither certificate's own fingerprint. Allowed values must be computed
            // the same way.
            MessageDigest digest = MessageDigest.getInstance("SHA");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(callerPackageName, PackageManager.GET_SIGNING_CERTIFICATES);
                // With multiple signers, only the current APK signers are hashed. Otherwise the
                // whole signing-certificate history is hashed, so a key rotation that extends the
                // history changes the digest.
                if (packageInfo.signingInfo.hasMultipleSigners()) {
                    for (Signature sig : packageInfo.signingInfo.getApkContentsSigners()) {
                        digest.update(sig.toByteArray());
                    }
                } else {
                    for (Signature sig : packageInfo.signingInfo.getSigningCertificateHistory()) {
                        digest.update(sig.toByteArray());
                    }
                }
            } else {
                PackageInfo info = getContext().getPackageManager().getPackageInfo(callerPackageName, PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    digest.update(signature.toByteArray());
                }
            }
            return Hex.encodeHex(digest.digest(), false);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Timber.e(e, "failed to verify signature for app id: " + callerPackageName);
            return null;
        }
    }

    /**
     * The caller MUST call this method in order for the content provider to start accepting requests
     *
     * @param authority     the unique authority used to access the provider
     * @param path          the path used to access the provider
     * @param shaSignatures the set of signatures that provide access.
     */
    public static void init(String authority, String path, Set<String> shaSignatures) {
        // Must run before any request reaches the provider. Unregistered URIs fall through to
        // UriMatcher.NO_MATCH.
        uriMatcher.addURI(authority, path, AUTH_STATE_PATH_URI);
        allowedShaSignatures.addAll(shaSignatures);
    }

    private boolean isCallerSignatureAllowed(String signatureToCheck) {
        String callerPackageName = getCallingPackage();
        // A null signature from a failed lookup is denied like an unknown one.
        if (signatureToCheck == null || !allowedShaSignatures.contains(signatureToCheck)) {
            Timber.w("unknown signature: " + signatureToCheck + " for app id: " + callerPackageName);
            return false;
        }
        Timber.i("allowed signature: " + signatureToCheck + " for app id: " + callerPackageName);
        return true;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////// Unsupported methods
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        // Nothing is ever deleted; zero rows are reported.
        Timber.w("delete is unsupported");
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Nothing is ever inserted; no URI is returned.
        Timber.w("insert is unsupported");
        return null;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////// Supported CRUD methods
    //////////////////////////////////////////////////////////////////////////////////////

    /**
     * only return a Cursor if the matching uri path is valid AND the caller's signature is allowed
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller check runs before the URI check, so denied callers get null whatever path
        // they ask for.
        if (!isCallerSignatureAllowed(getCallerSignature())) {
            return null;
        }
        // currently there is only one path so this is a bit gratuitous
        if (uriMatcher.match(uri) != AUTH_STATE_PATH_URI) {
            return null;
        }
        // this single item cursor simply returns the auth state so that the client can authorize API calls.
        MatrixCursor cursor = new MatrixCursor(new String[]{AUTH_STATE_COLUMN_NAME}, 0);
        MMMobileAuth mobileAuth = MMMobileAuth.getInstance();
        AuthState authState = mobileAuth.getExportedAuthState(getContext());
        if (authState != null) {
            cursor.addRow(new Object[]{authState.jsonSerializeString()});
        }
        return cursor;
    }

    /**
     * only apply the update if the matching uri path is valid AND the caller's signature is allowed
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Checked before the URI. A missing column or a denied caller updates nothing.
        if (!isCallerSignatureAllowed(getCallerSignature()) || !values.containsKey(AUTH_STATE_COLUMN_NAME)) {
            return 0;
        }
        // currently there is only one path so this is a bit gratuitous
        if (uriMatcher.match(uri) != AUTH_STATE_PATH_URI) {
            return 0;
        }
        String serializedAuthState = values.getAsString(AUTH_STATE_COLUMN_NAME);
        // A null or empty value clears the exported state and still counts as one updated row.
        if (serializedAuthState == null || serializedAuthState.isEmpty()) {
            MMMobileAuth.getInstance().clearExportedAuthState(getContext());
            return 1;
        }
        try {
            AuthState authState = AuthState.jsonDeserialize(serializedAuthState);
            MMMobileAuth mobileAuth = MMMobileAuth.getInstance();
            mobileAuth.saveExportedAuthState(getContext(), authState);
            return 1;
        } catch (JSONException e) {
            Timber.e(e, "unable to deserialize auth state during update");
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return "text";
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////// No-op methods
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreate() {
        return false;
    }
}
