package com.nordebex.core

/**
 * Flag para identificar si una funcionalidad es requerida, opcioanal o está deshabilitada.
 */
enum class FeatureState {
    /**
     * Indica que la funcionalidad es requerida.
     */
    Required,

    /**
     * Indica que la funcionalidad es opcional.
     */
    Optional,

    /**
     * Indica que el soporte de la funcionalidad está desactivado.
     */
    Disabled,
}
