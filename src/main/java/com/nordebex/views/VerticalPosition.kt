package com.nordebex.views

/** Where a popup sits against its anchor: above it (Top) or below it (Bottom). */
enum class VerticalPosition { Top, Bottom }
