/*
 * Converts a cloud token plus registration and bundle ids to and from one string of four fields
 * joined by ";;", in the order provider, registration id, token, bundle id.
 */
package com.zalbetia.notifications

/**
 * Represents the set of fields required to register the device for notifications
 */
data class NotifierToken(
  val cloudToken: CloudToken,
  val registrationId: String = "",
  val bundleId: String,
) {
  private val cloudProvider: String get() = this.cloudToken.provider
  private val cloudProviderToken: String get() = this.cloudToken.token

  fun serialize(): String {
    val parts = arrayOf(this.cloudProvider, this.registrationId, this.cloudProviderToken, this.bundleId)
    return parts.joinToString(";;")
  }

  companion object {
    fun from(str: String): NotifierToken? {
      // With limit 4, any ";;" after the third separator stays inside bundleId, and fewer than
      // four parts yields null; "p;;r;;t;;b" gives provider p, registration r, token t, bundle b.
      val parts = str.split(";;", limit = 4).takeIf { it.size == 4 }

      return parts?.let {
        val provider = it[0]
        val registrationId = it[1]
        val token = it[2]
        val bundleId = it[3]
        NotifierToken(
          CloudToken(
            provider,
            token
          ), registrationId, bundleId
        )
      }
    }
  }
}
