/*
 * Single-method callback that reports an authorized flag together with an MMMobileAuthException.
 */
package com.zalbetia.auth;

public interface AuthorizationResolver {
    void resolveAuthorization(boolean isAuthorized, MMMobileAuthException e);
}
