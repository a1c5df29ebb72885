package app.auth

interface AuthenticatedHost : FilterSettings2 {
    /**
     * Header name-value pairs are held in a Set, so an identical pair appears once.
     */
    val headers: FlowAsState<Set<Pair<String, String>>>
}
