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

/** The login state, and the company server the last sign-in used. */
val ObservableSession.loginState get() = observeStatus()

val ObservableSession.expressServerState get() = observeExpressServer()

val ExpressServer.userIdentifier: String get() = lookupIdentifier

val LoginState.Invalidated.failure get() = reason

/**
 * Signs in with the company (or username) through discovery; with the username switch on the
 * sign-in page asks for local credentials, and an IdP link signs in without the prompt.
 */
suspend fun Session.refreshToken(context: Context, companyIdentifier: String, useUsername: Boolean, autoSignIn: Boolean = false) =
    login(context, companyIdentifier, useUsername, autoSignIn)

suspend fun readTermsOfUseConfig(context: Context): TermsOfUseConfig = coroutineScope { TermsOfUseLoader(context)(this) }

suspend fun readTermsOfUseHtml(context: Context): String? = coroutineScope { HtmlStateLoader(context)(this) }

val COMPANY_INPUT_FILTER get() = tabsAndNewlines

fun MutableState<FocusDirection>.updateLoginStep(step: FocusDirection) { value = step }

fun MutableState<TextFieldValue>.updateUsername(text: TextFieldValue) { value = text }

fun MutableState<Boolean>.updateCompanyChecked(checked: Boolean) { value = checked }

fun MutableState<Boolean>.updateDialogFlag(flag: Boolean) { value = flag }

fun MutableState<Boolean>.updateNextFlag(flag: Boolean) { value = flag }

fun getUsernameText(username: MutableState<TextFieldValue>): TextFieldValue = username.value

fun isNextFlag(flag: MutableState<Boolean>): Boolean = flag.value

fun isCompanyChecked(flag: MutableState<Boolean>): Boolean = flag.value

@Composable
fun CompanyCheckbox(checked: Boolean, onChecked: (Boolean) -> Unit) = UsernameLoginSwitch(checked, onChecked)

/** Whether the terms of use were accepted before (stored in "once" mode). */
val PreferenceStore.termsAccepted get() = getTermsOfUseAgreedFlow()

fun PreferenceStore.setTermsAccepted(accepted: Boolean) = setTermsOfUseAgreed(accepted)
