package app.auth

/**
 * Both type parameters are covariant, so a component of subtypes can stand in for one of
 * supertypes.
 */
interface TypedSessionComponent<out SessionState, out B> : SpaceProvider, JsonSerializable<SessionState>
