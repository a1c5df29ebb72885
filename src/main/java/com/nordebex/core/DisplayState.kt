package com.nordebex.core

/**
 * Indica el estado del view controller.
 */
enum class DisplayState {
    /**
     * Indica que el view controller está en su estado por defecto.
     */
    Displayed,

    /**
     * Indica que se están seleccionando notificaciones.
     */
    NotificationsSelection,

    /**
     * Indica que un flujo finalizó.
     */
    Finished,

    /**
     * Indica que no esta siendo renderizado.
     */
    NotDisplayed;
}
