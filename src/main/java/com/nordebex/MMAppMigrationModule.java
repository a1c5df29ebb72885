/*
 * Lets JS inspect and clean up leftovers from an older install: Android KeyStore aliases and the
 * app's private SQLite databases. The KeyStore methods share one lazily loaded KeyStore field. The
 * database methods go through static helpers that depend on the context stored when the module is
 * constructed, so construction must happen before any database call.
 */
package com.nordebex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

/**
 * Exposed to JS as "AppMigration". It lets JS list and remove Android KeyStore entries and the
 * legacy "zalbetia" SQLite database.
 */
public class MMAppMigrationModule  extends ReactContextBaseJavaModule {
    /**
     * Null until the first KeyStore call; initKeyStore then fills it and later calls reuse the
     * loaded store.
     */
    private KeyStore keyStore = null;

    MMAppMigrationModule(ReactApplicationContext context) {
        super(context);
        // stores the context used by the static database helpers
        new LegacyDatabaseHelper(context);
    }

    @Override
    public String getName() {
        return "AppMigration";
    }

    private void initKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        this.keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore must be loaded with a null parameter before its aliases or entries can
        // be read.
        this.keyStore.load(null);
    }

    @ReactMethod
    public void getKeyStoreValues(final Promise promise) {
        try {
            if (this.keyStore == null) {
                initKeyStore();
            }

            Enumeration<String> aliases = keyStore.aliases();

            WritableMap map = Arguments.createMap();

            while (aliases.hasMoreElements()) {
                String entry = aliases.nextElement();
                // Only alias names matter; each maps to 1, so aliases "a" and "b" resolve as {a:
                // 1, b: 1} and an empty store resolves as {}.
                map.putInt(entry, 1);
            }

            promise.resolve(map);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getSqlLiteDatabases(final Promise promise) {
        // Lists every private database file of the app, not just "zalbetia".
        String[] databases = LegacyDatabaseHelper.listDatabases();
        WritableMap result = Arguments.createMap();
        WritableArray dbNames = Arguments.createArray();
        // Names keep the order databaseList returns, and JS always gets {databases: [...]}, with
        // an empty array when the app has no databases.
        for (int i = 0; i < databases.length; i++) {
            dbNames.pushString(databases[i]);
        }
        result.putArray("databases", dbNames);
        promise.resolve(result);
    }

    @ReactMethod
    public void deleteSqlLiteDatabase(final Promise promise) {
        // Resolves false when the "zalbetia" database did not exist or could not be deleted.
        promise.resolve(LegacyDatabaseHelper.deleteDatabase());
    }

    @ReactMethod
    public void deleteMM2KeyStoreKeys(ReadableArray keys, final Promise promise) {
        try {
            if (this.keyStore == null) {
                initKeyStore();
            }

            // Deletion stops at the first alias that throws; aliases deleted before it stay
            // deleted and the promise is rejected.
            for (int i = 0; i < keys.size(); i++) {
                keyStore.deleteEntry(keys.getString(i));
            }
            promise.resolve("Sucessfully deleted keystore entries");
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * Subclasses SQLiteOpenHelper only to name the database and hold the context. Its static
     * fields are shared by all instances, so the last constructed instance decides which context
     * deleteDatabase and listDatabases use.
     */
    private static class LegacyDatabaseHelper extends SQLiteOpenHelper {
        private static Context appContext;
        private static Integer databaseVersion = 3;
        private static String databaseName = "zalbetia";

        public LegacyDatabaseHelper(Context context) {
            super(context, databaseName, null, databaseVersion);
            appContext = context;
        }
        /**
         * Left empty because this helper is never asked to open or create the database.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

        public static boolean deleteDatabase() {
            return appContext.deleteDatabase(databaseName);
        }

        public static String[] listDatabases() {
            return appContext.databaseList();
        }
    }
}
