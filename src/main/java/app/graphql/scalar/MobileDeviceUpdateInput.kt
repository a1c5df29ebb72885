package app.graphql.scalar

// An input type
public data class MobileDeviceUpdateInput(
  public val oldToken: String,
  public val newToken: String
)
