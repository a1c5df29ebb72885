package com.nordebex.core

/**
 * Download failure exception.
 */
class DownloadFailureException(message: String, cause: Throwable?  = null): Exception(message, cause)
