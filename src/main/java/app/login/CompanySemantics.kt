/*
 * Semantics block that labels its node with the content description "Company" for accessibility
 * services such as screen readers.
 */
package app.login

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

internal object CompanySemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) = describeSemantics(receiver)

    private fun describeSemantics(it: SemanticsPropertyReceiver) {
        it.contentDescription = "Company"
    }
}
