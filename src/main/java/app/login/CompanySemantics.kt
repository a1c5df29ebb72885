package app.login

internal object CompanySemantics : (r1.v_2) -> Unit {
    override fun invoke(p1: r1.v_2) = describeSemantics(p1)

    private fun describeSemantics(it: r1.v_2) {
        // Passes a fixed English string rather than a string resource.
        r1.t_2.B(it, "Company")
    }
}
