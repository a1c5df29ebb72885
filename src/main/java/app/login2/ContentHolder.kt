/*
 * Supplies a reusable loading placeholder: a full-width column that shows one circular progress
 * indicator, centered horizontally at the top.
 */
package app.login2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

object ContentHolder {
    val content: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The indicator is given no progress value, so it spins indefinitely.
            CircularProgressIndicator()
        }
    }
}
