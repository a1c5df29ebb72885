/*
 * Single-method callback that returns an access token string together with an
 * MMMobileAuthException.
 */
package com.zalbetia.auth;

public interface AccessTokenResolver {
    void resolveAccessToken(String accessToken, MMMobileAuthException e);
}
