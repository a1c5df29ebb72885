package app.login

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import app.auth.ExpressServer
import app.auth.LoginState
import app.auth.PreferenceStore
import app.auth.Session
import app.auth.ObservableSession
import com.nordebex.views.TermsOfUseConfig
import com.nordebex.views.TypographyStyle
import kotlinx.coroutines.coroutineScope

// The names the login screen and its older copy (LoginContent and its handlers) call, joined to
// the members and pieces that hold them.

suspend fun readTermsOfUseConfig(context: Context): TermsOfUseConfig = coroutineScope { TermsOfUseLoader(context)(this) }

suspend fun readTermsOfUseHtml(context: Context): String? = coroutineScope { HtmlStateLoader(context)(this) }
