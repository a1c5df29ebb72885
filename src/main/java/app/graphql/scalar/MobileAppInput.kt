package app.graphql.scalar

// An input type
public data class MobileAppInput(
  public val badgeCount: app.graphql.Optional<Int?> = app.graphql.Optional.Absent,
  public val notificationsEnabled: app.graphql.Optional<Boolean?> = app.graphql.Optional.Absent
)
