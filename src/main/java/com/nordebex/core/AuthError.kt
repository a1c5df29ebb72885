/*
 * Names the two authentication failures: invalid credentials and an unknown server.
 */
package com.nordebex.core

enum class AuthError { InvalidCredentials, UnknownServer }
