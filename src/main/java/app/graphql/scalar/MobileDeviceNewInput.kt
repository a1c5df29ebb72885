package app.graphql.scalar

// An input type
public data class MobileDeviceNewInput(
  public val token: String,
  public val platform: app.graphql.Optional<app.graphql.scalar.MobilePlatform?>,
  public val label: app.graphql.Optional<String?>
)
