/*
 * Supplies a centered progress spinner on a surface, and a wrapper that shows it full width and
 * half transparent over content while a flag is set.
 */
package app.login2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

@Composable
fun LoadingIndicator(modifier: Modifier = Modifier) {
    Surface(modifier = modifier) {
        Box(contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    }
}

@Composable
fun ContentWithLoadingOverlay(showOverlay: Boolean, content: @Composable () -> Unit) {
    Box(modifier = Modifier.fillMaxWidth()) {
        content()
        // Drawn after the content in the Box, so it sits on top.
        if (showOverlay) LoadingIndicator(Modifier.fillMaxWidth().alpha(0.5f))
    }
}
