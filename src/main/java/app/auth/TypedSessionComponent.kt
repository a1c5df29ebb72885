package app.auth

/**
 * Both type parameters are covariant, so a component of subtypes can stand in for one of
 * supertypes.
 */
interface TypedSessionComponent<out SessionState, out B> : SpaceProvider, JsonSerializable<SessionState> {
    object ComponentHelpers {
        /**
         * Drops the stored state, so the component starts again from its defaults.
         */
        @JvmStatic
        fun resetDefault(component: TypedSessionComponent<*, *>) = component.clearState()
    }
}
