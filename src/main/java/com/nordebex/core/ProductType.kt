package com.nordebex.core

/**
 * Expones los diferentes tipos de producto soportados.
 */
enum class ProductType {
    /**
     * Cuando la plataforma principal es `mm3`.
     */
    Reporting,

    /**
     * Cuando la plataforma principal es `Voices`.
     */
    Voices;

    companion object {
        /**
         * This compares value, not the name, so mm3 maps to Reporting; an unknown string gives
         * null.
         */
        fun fromValue(value: String) = values().find { it.value == value }
    }

    /**
     * Valor textual del tipo de producto.
     */
    val value get(): String = when (this) {
        Reporting -> "mm3"
        Voices -> "voices"
    }
}
