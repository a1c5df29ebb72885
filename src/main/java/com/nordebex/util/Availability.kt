/*
 * Three-state availability flag: Available, Unavailable or Unknown.
 */
package com.nordebex.util

enum class Availability {
    Available, Unavailable, Unknown
}
