/*
 * Passes each back press to whichever React delegate the given state currently holds; enabled from
 * creation.
 */
package app.login

import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.State
import com.facebook.react.ReactDelegate

class ReactBackCallback(private val delegate: State<ReactDelegate>) :
	OnBackPressedCallback(true) {
	override fun handleOnBackPressed() {
		delegate.value.onBackPressed()
	}
}
