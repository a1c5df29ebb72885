/*
 * Supplies a lazy-list item lambda that shows each Language by its name.
 */
package app.login

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.auth.Language

object RadioListComposables {
  val radioListContent: @Composable() (LazyItemScope.(Language) -> Unit) = {
    StyledText(text = it.name)
  }
}
