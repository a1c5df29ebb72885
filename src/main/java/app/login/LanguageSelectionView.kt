/*
 * Lets the user pick one of the locale's available languages and saves the choice. Picking
 * anything other than the language on entry flips shouldExit, which starts the save, shows a
 * loading overlay and blocks back. On success the screen pops itself. On failure it logs, shows a
 * toast and restores the initial selection, which turns shouldExit off again.
 */
package app.login

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import app.logging.AppLogger
import app.login2.ContentWithLoadingOverlay
import com.zalbetia.mobile.vf.R
import com.nordebex.util.Availability
import app.auth.Language
import app.auth.LocaleSession
import app.auth.ObservableSession
import app.auth.StringResource

@Composable
fun LanguageSelectionView(
    navController: NavController,
    session: ObservableSession,
    locale: LocaleSession
) {
    val context = LocalContext.current
    val networkState = session.getNetworkState().asState()

    // Captured once, so the comparison baseline stays fixed for the life of this screen.
    val initialLanguage = remember { locale.language }
    val currentLanguage = remember { mutableStateOf(initialLanguage) }
    val supportedLanguages = locale.availableLanguages

    val shouldExit = remember {
        derivedStateOf {
            currentLanguage.value != initialLanguage
        }
    }

    // The effect restarts only when shouldExit changes. For example, moving from English to German
    // flips it to true and starts one save; resetting to the initial language flips it back
    // without saving.
    LaunchedEffect(shouldExit.value) {
        if (shouldExit.value) {
            val result = locale.setLanguageAsync(currentLanguage.value!!)
            val error = result.exceptionOrNull()
            if (error == null) {
                navController.popBackStack()
            } else {
                AppLogger.logError("LanguageView: error changing language", error)
                Toast.makeText(context, R.string.generic_error, Toast.LENGTH_SHORT).show()
                currentLanguage.value = initialLanguage
            }
        }
    }

    BackHandler(enabled = shouldExit.value) {
        //We are disabling back if language is being saved
    }

    TitledScreen(title = StringResource(R.string.language_selection_header)) {
        ContentWithLoadingOverlay(showOverlay = shouldExit.value) {
            // Remembered on the state object, so radioList gets the same lambda across
            // recompositions. Selection is disabled while the network state is Unavailable.
            val updateSelection = remember(currentLanguage) { { it: Language -> currentLanguage.value = it } }
            radioList(
                items = supportedLanguages,
                selectedItem = currentLanguage.value,
                onItemSelected = updateSelection,
                enabled = networkState.value != Availability.Unavailable,
                itemContent = RadioListComposables.radioListContent
            )
        }
    }
}
