/*
 * Pairs the flag with the text; the function never actually suspends.
 */
package com.nordebex.core

suspend fun pairFlagWithText(enabled: Boolean, text: String): Pair<Boolean, String> = enabled to text
