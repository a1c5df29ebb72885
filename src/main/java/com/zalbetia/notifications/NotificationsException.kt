/*
 * Unchecked exception for notification failures, wrapping an optional underlying cause.
 */
package com.zalbetia.notifications

class NotificationsException(message: String, cause: Throwable? = null) :
  RuntimeException(message, cause)
