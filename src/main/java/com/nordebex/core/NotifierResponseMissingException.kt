package com.nordebex.core

/**
 * Is thrown when a service response is empty.
 */
class NotifierResponseMissingException: RuntimeException("Service response was empty")
