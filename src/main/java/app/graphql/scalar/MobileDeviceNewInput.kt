package app.graphql.scalar

// An input type
public data class MobileDeviceNewInput(
  public val token: String,
  public val platform: com.apollographql.apollo3.api.Optional<app.graphql.scalar.MobilePlatform?>,
  public val label: com.apollographql.apollo3.api.Optional<String?>
)
