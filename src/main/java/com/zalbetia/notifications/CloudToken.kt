package com.zalbetia.notifications

/**
 * A push registration token and the cloud service that issued it.
 */
data class CloudToken(val provider: String, val token: String)
