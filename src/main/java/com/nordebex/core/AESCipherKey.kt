/*
 * Declares the AES key type as a symmetric cipher that can be persisted, with a process-wide
 * default that push sets from a Context. getKey must only be called after a push, since default is
 * lateinit.
 */
package com.nordebex.core

import android.content.Context
import app.auth.AESCipherResult
import app.auth.KeystoreAesKey
import app.auth.PersistableState
import app.auth.StateSink
import app.auth.SymmetricCipher

interface AESCipherKey: SymmetricCipher<AESCipherResult>, PersistableState {
    class PersistFailedException(cause: Throwable) : RuntimeException(cause)
    class EvictionFailedException : RuntimeException()

    companion object : StateSink<Context> {
        private lateinit var default: AESCipherKey

        /**
         * Each push replaces the default with a new KeystoreAesKey built from the given context.
         */
        override fun push(configuration: Context) = KeystoreAesKey(configuration)
            .let { default = it }

        fun getKey(): AESCipherKey = default
    }
}
