package com.zalbetia.auth;

/**
 * The browser that the OAuth login is to open: its package name, signature hash and lowest
 * version. MMMobileAuth matches it with and without custom tabs.
 */
public class BrowserScheme {
    private final String packageName;
    private final String signature;
    private final String version;

    public BrowserScheme(String packageName, String signature, String version) {
        this.packageName = packageName;
        this.signature = signature;
        this.version = version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSignature() {
        return signature;
    }

    public String getVersion() {
        return version;
    }
}
