/*
 * Three identity states: not yet known, identified, or unidentified.
 */
package com.nordebex.core

enum class UserIdentityState { Unknown, Identified, Unidentified }
