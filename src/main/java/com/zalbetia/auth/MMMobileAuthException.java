/*
 * Stores a numeric error code with the message; the bridge rejects promises with getCode's string
 * form, such as "-3".
 */
package com.zalbetia.auth;

public class MMMobileAuthException extends Exception {
    final static int AUTHORIZATION_CANCELLED = -3;
    final static int AUTHORIZATION_ERROR = 3;
    final static int INVALID_SESSION = 8;

    private final int code;

    MMMobileAuthException(int code, String message) {
        super(message);
        this.code = code;
    }

    String getCode() {
        return String.valueOf(code);
    }
}
