/*
 * Models web content as either raw data with an optional base URL or a URL with extra HTTP
 * headers. resolveUrl returns the base URL or the URL.
 */
package app.login

sealed class WebContentSource {
  /** Creates a [WebContentSource] from raw data. */
  class DataContent(
    val data: String,
    val baseUrl: String? = null
  ) : WebContentSource() {
    /**
     * Compares data and baseUrl, and two null base URLs count as equal.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is DataContent) return false

      if (data != other.data) return false
      if (baseUrl != other.baseUrl) return false

      return true
    }

    override fun hashCode(): Int {
      var result = data.hashCode()
      result = 31 * result + (baseUrl?.hashCode() ?: 0)
      return result
    }

    override fun toString(): String = "Data(data=$data, baseUrl=$baseUrl)"
  }

  /** Creates a [WebContentSource] from a URL. */
  data class UrlContent(
    val url: String,
    val additionalHttpHeaders: Map<String, String> = emptyMap()
  ) : WebContentSource() {
    override fun toString(): String = "Url(url=$url, additionalHttpHeaders=$additionalHttpHeaders)"
  }

  /**
   * Returns null only for DataContent that has no baseUrl.
   */
  fun resolveUrl(): String? =
    when (this) {
      is DataContent -> baseUrl
      is UrlContent -> url
    }
}
