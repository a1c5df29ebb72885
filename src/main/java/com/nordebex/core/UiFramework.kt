package com.nordebex.core

/**
 * Identifica un framework de crear interfaces que se encuentra habilitado dentro de la página actual.
 */
enum class UiFramework {
    /**
     * Elementos dibujado por el framework nativo de la plataforma.
     */
    PlatformNative,

    /**
     * Identifica elementos dibujados con React JS.
     */
    React,

    /**
     * This means neither framework applies, and callers must handle it as a third case.
     */
    Unset,
}
