package app.loading

import androidx.compose.runtime.Composable
import app.login2.ContentWithDivider

/** The content, covered by a loading indicator while [isLoading]. */
@Composable
fun LoadingContainer(isLoading: Boolean, content: @Composable () -> Unit) = ContentWithDivider(isLoading, content)
