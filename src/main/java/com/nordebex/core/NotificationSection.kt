package com.nordebex.core

/**
 * Indica las diferentes secciones de las notificaciones.
 */
enum class NotificationSection {
    /**
     * No text value is attached, so the constant name is the only identity.
     */
    List,
    Settings,
    Subscriptions,
}
