package app.login2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// URL waiting for an automatic IDP login; cleared once the login has run.
private var pendingIdpUrl: String? by mutableStateOf(null)

@Composable
fun IDPAutoLoginEffect(
    performLogin: suspend (String) -> Unit,
) {
    // Keyed on the URL, so each new value from startIdpLogin restarts the effect, and a null value
    // makes it return early.
    LaunchedEffect(pendingIdpUrl) {
        val currentIdpUrl = pendingIdpUrl ?: return@LaunchedEffect
        performLogin(currentIdpUrl)
        // Cleared only after performLogin returns, so a cancelled login leaves the URL pending to
        // run again.
        pendingIdpUrl = null
    }
}

fun startIdpLogin(idpUrl: String) {
    pendingIdpUrl = idpUrl
}
