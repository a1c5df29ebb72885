package com.nordebex.react

/** The name the logout steps of com.nordebex.core use for the React-side event dispatcher. */
typealias ReactEventDispatcher = AuroraEventDispatcher
