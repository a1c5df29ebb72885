/*
 * Opens AppAuth's HTTP connections for development mode with no scheme check, so both http and
 * https URIs open. Each connection gets a 15 second connect timeout and a 10 second read timeout,
 * and does not follow redirects.
 */
package com.zalbetia.auth;

import android.net.Uri;

import androidx.annotation.NonNull;

import net.openid.appauth.connectivity.ConnectionBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/**
 * Connection builder for development mode (MMMobileAuthModule.enableDevelopmentMode): like
 * AppAuth's default one, but it also opens plain http connections.
 */
public final class MMDebugConnectionBuilder implements ConnectionBuilder {

    /**
     * There is a single shared instance, and the private constructor keeps it that way.
     */
    public static final MMDebugConnectionBuilder INSTANCE = new MMDebugConnectionBuilder();

    private static final int CONNECTION_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(15);
    private static final int READ_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(10);

    private MMDebugConnectionBuilder() {}

    @NonNull
    @Override
    public HttpURLConnection openConnection(@NonNull Uri uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(CONNECTION_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        // A 3xx response reaches AppAuth unchanged rather than being followed to its target.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }
}
