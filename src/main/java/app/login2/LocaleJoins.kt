package app.login2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import app.auth.CipherKeyProvider
import app.auth.FlowAsState

// The names LocalizedContent reads the selected language under.

fun CipherKeyProvider.selectedLanguage(): FlowAsState<app.auth.Language> = observeLanguage()

@Composable
fun <T> FlowAsState<T>.collectAsState(): State<T> = asState()
