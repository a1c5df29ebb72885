package com.nordebex.core

/**
 * Exception thrown internally during MAXWebView's operation.
 */
sealed class MAXWebViewException(message: String?  = null, cause: Throwable?  = null): RuntimeException(message, cause) {
	/**
	 * Is thrown when message payload from MAX Web View is missing a key.
	 */
	class PayloadMissingRequiredKey(missingKey: String): MAXWebViewException(message = ("A required key " + missingKey + " is missing in message payload."))
	/**
	 * Is thrown when message from MAX Web View is an unknown type.
	 */
	class UnknownMessageType(messageType: String): MAXWebViewException(message = ((((("The type (" + messageType) + ") of message received from web view is ")
			+ "unknown and cannot be handled."))))
	/**
	 * Is thrown when message from MAX Web View doesn't match shape.
	 */
	class InvalidMessageShape(raw: Any?): MAXWebViewException(message = ((((("The shape of message: " + raw) + " received from web view does not match ")
			+ "`{ type: String, payload: JSONObject? }"))))
}
