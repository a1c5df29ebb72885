package com.nordebex.core

/**
 * Expones los diferentes canales a los que pertenece una versión.
 */
enum class ReleaseChannel {
    /**
     * Corresponde a las versiones beta.
     */
    Beta {
        override val value = "beta"
    },

    /**
     * Corresponde a las versiones de desarrollo.
     */
    Dev {
        override val value = "dev"
    },

    /**
     * Corresponde las versiones disponibles en las diferentes tiendas.
     */
    Store {
        override val value = "store"
    };

    companion object {
        /**
         * The match on value is exact and case-sensitive, so an unknown string returns null and
         * does not throw.
         */
        fun fromValue(value: String) = values().find { it.value == value }
    }

    /**
     * Valor textual del canal.
     */
    abstract val value: String
}
