package app.login

internal class SemanticsClickHandler(private val action: () -> Unit) : (d0.q_2) -> Unit {
    override fun invoke(it: d0.q_2) = onClick(it)

    /**
     * The argument is ignored, so every call runs the same action.
     */
    private fun onClick(it: d0.q_2) = action()
}
