package app.graphql.scalar

// An input type
public data class MobileAppInput(
  public val badgeCount: com.apollographql.apollo3.api.Optional<Int?> = com.apollographql.apollo3.api.Optional.Absent,
  public val notificationsEnabled: com.apollographql.apollo3.api.Optional<Boolean?> = com.apollographql.apollo3.api.Optional.Absent
)
