/*
 * Builds the Compose login screen: an identifier field, a switch, a Next button that turns into a
 * spinner, and a row of external links, along with a terms-of-use flow and a login error dialog.
 * LoginView holds the screen state and passes it down to the smaller composables, which report
 * back through callbacks. Setting loginRequested starts a LaunchedEffect that calls session.login
 * and then clears the flag; that flag also disables the field and shows the spinner. The terms
 * config and HTML are loaded on the IO dispatcher, and the terms dialog appears only once the HTML
 * has arrived. Its accept button unlocks only after the WebView reports that the text has been
 * read, and declining opens a reject dialog that leads back to the terms.
 */
package app.login

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.auth.PreferenceStore
import app.auth.LoginState
import app.auth.ObservableSession
import app.auth.AppConfig
import app.login2.IDPAutoLoginEffect
import app.theme.LocalThemeConfig
import app.theme.toColor
import app.util.openLink
import com.zalbetia.mobile.vf.R
import com.nordebex.core.AuthError
import com.nordebex.core.SessionFailure
import com.nordebex.util.LinkTarget
import com.nordebex.views.SpacerSize
import com.nordebex.views.TermsOfUseConfig
import com.nordebex.views.TermsShowMode
import com.nordebex.views.TypographyStyle

/**
 * Modal notice shown after the terms are declined. Back presses and outside taps are disabled and
 * onDismissRequest is empty, so the only way to close it is the button, which runs confirm; note
 * that the button's label is the title string.
 */
@Composable
fun ShowTermsRejectDialog(title: String, rejectDialog: String, confirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(onClick = confirm) { Text(text = title) }
        },
        text = {
            StyledText(rejectDialog, typography = TypographyStyle.BodyM, textAlign = TextAlign.Center)
        },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    )
}

/**
 * Renders an HTML string in a WebView that takes 85% of the available height. It calls onFullyRead
 * when the view is scrolled to at least 95% of its scroll range, or when the loaded page has
 * nothing to scroll. The callback can fire many times, once per qualifying scroll event, so
 * callers must tolerate repeats.
 */
@Composable
fun ShowHtmlContent(htmlContent: String, onFullyRead: () -> Unit) {
    // The factory lambda runs only once, so the scroll listener reads the density through this
    // State to always use the current value rather than one captured at creation.
    val currentDensity by rememberUpdatedState(LocalDensity.current)
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                // Track scroll progress
                setOnScrollChangeListener { _, _, scrollY, _, _ ->
                    val contentHeightRatio = scrollY.toFloat() /
                            (contentHeight * currentDensity.density - height).toInt()
                    // contentHeight is scaled by density and the view height is subtracted to get
                    // the maximum scroll offset. For example, contentHeight 1000 at density 2.0 in
                    // an 800 px view gives 1200; a scrollY of 1140 yields 0.95 and triggers the
                    // callback.
                    if (contentHeightRatio >= 0.95f) {
                        onFullyRead()
                    }
                }

                loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // Content that needs no scrolling counts as read
                        if (!canScrollVertically(1)) {
                            onFullyRead()
                        }
                    }
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.85f)
    )
}

/**
 * Labelled switch whose state is hoisted to the caller. The label takes the remaining width, and
 * when the switch is checked an extra confirmation text appears below the row.
 */
@Composable
fun UsernameLoginSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // The checked thumb uses a fixed colour, while the unchecked thumb and track follow the theme
    // palette.
    val checkedThumbColor = Color(0xFF149A9B)
    val uncheckedThumbColor = LocalThemeConfig.current.palette.neutral.thumb.toColor()
    val uncheckedTrackColor = LocalThemeConfig.current.palette.neutral.track.toColor()

    Column {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StyledText(
                stringResource(R.string.use_zalbetia_username),
                Modifier.weight(1f),
                TypographyStyle.BodyM,
            )
            verticalSpacer(SpacerSize.XS)
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                modifier = Modifier.testTag("use-zalbetia-button"),
                colors = SwitchDefaults.colors(
                    checkedThumbColor = checkedThumbColor,
                    uncheckedThumbColor = uncheckedThumbColor,
                    uncheckedTrackColor = uncheckedTrackColor,
                ),
            )
        }
        if (checked) {
            verticalSpacer(SpacerSize.XS)
            StyledText(stringResource(R.string.local_idp_confirmation), typography = TypographyStyle.BodyS)
        }
    }
}

/**
 * Terms dialog with HTML content. buttonsEnabled starts false and only ShowHtmlContent's read
 * callback sets it, so only the confirm button is gated; dismiss always works. The flag lives in
 * this composition, so when the dialog leaves and re-enters, for example after a reject, the text
 * must be read again.
 */
@Composable
fun ShowConfirmDialog(
    title: String,
    htmlContent: String,
    confirmLabel: String,
    dismissLabel: String,
    confirm: () -> Unit,
    dismiss: () -> Unit,
) {
    var buttonsEnabled by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(onClick = confirm, enabled = buttonsEnabled) {
                Text(text = confirmLabel)
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.95f),
        dismissButton = {
            TextButton(onClick = dismiss) {
                Text(text = dismissLabel)
            }
        },
        title = {
            StyledText(title, Modifier.fillMaxSize(), TypographyStyle.HeaderL, textAlign = TextAlign.Center)
        },
        text = {
            ShowHtmlContent(htmlContent) {
                buttonsEnabled = true
            }
        },
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    )
}

/**
 * Centred, decorative logo with no content description and a test tag, padded vertically.
 */
@Composable
fun CompanyLogo() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 44.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(id = R.drawable.company_logo),
            contentDescription = null,
            modifier = Modifier.testTag("company-logo"),
        )
    }
}

// Matches tabs and newlines
internal val tabsAndNewlines =
    Regex("[\t\n]")

/**
 * Single-line field for the identifier. A hardware Enter key and the IME Next action both call
 * onNext. It asks for focus on entry only when empty, tints the leading icon with the brand colour
 * while focused, and supplies brand-based selection colours to the inner TextField.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun CompanyTextField(
    onNext: () -> Unit,
    value: TextFieldValue,
    enabled: Boolean,
    onValueChange: (TextFieldValue) -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val focusRequester = remember { FocusRequester() }
    val brandColor = LocalThemeConfig.current.palette.brand.base.toColor()
    val inactiveIconColor = LocalThemeConfig.current.palette.content.icon.inactive.toColor()
    val fieldColor = LocalThemeConfig.current.palette.neutral.field.toColor()
    val focusedIndicatorColor = Color(0xFFF0AC00)
    val handleColor = LocalThemeConfig.current.palette.content.selection.handle.toColor()
    val selectionColors = TextSelectionColors(
        handleColor = handleColor,
        backgroundColor = brandColor.copy(alpha = 0.4f),
    )

    // Keyed on Unit, so this runs once when the field enters composition and checks the value at
    // that moment; clearing the text later does not request focus again.
    LaunchedEffect(Unit) {
        if (value.text.isEmpty()) {
            focusRequester.requestFocus()
        }
    }

    Box(modifier = Modifier.padding(vertical = 10.dp)) {
        CompositionLocalProvider(LocalTextSelectionColors provides selectionColors) {
            TextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onKeyEvent {
                        // Returning true consumes Enter so the text field never receives it; every
                        // other key returns false and passes through.
                        if (it.key == Key.Enter) {
                            onNext()
                            true
                        } else {
                            false
                        }
                    }
                    .testTag("Company")
                    .semantics { testTagsAsResourceId = true },
                enabled = enabled,
                leadingIcon = { Icon(Icons.Filled.Home, contentDescription = null) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = { onNext() }),
                singleLine = true,
                interactionSource = interactionSource,
                colors = TextFieldDefaults.textFieldColors(
                    textColor = Color.Black,
                    backgroundColor = fieldColor,
                    cursorColor = brandColor,
                    focusedIndicatorColor = focusedIndicatorColor,
                    leadingIconColor = if (isFocused) brandColor else inactiveIconColor,
                ),
            )
        }
    }
}

/**
 * Shows a centred spinner instead of the button while loading. Otherwise it shows a round,
 * bordered button whose border drops to half alpha when disabled.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun NextButton(enabled: Boolean, loading: Boolean, onClick: () -> Unit) {
    val borderColor = LocalThemeConfig.current.palette.brand.accent.toColor()
    val disabledBorderColor = borderColor.copy(alpha = 0.5f)
    if (loading) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator()
        }
    } else {
        Button(
            onClick = onClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp)
                .testTag("Next")
                .semantics { testTagsAsResourceId = true },
            enabled = enabled && !loading,
            shape = CircleShape,
            border = BorderStroke(1.dp, if (enabled) borderColor else disabledBorderColor),
            contentPadding = PaddingValues(vertical = 16.dp),
        ) {
            Text("Next")
        }
    }
}

/**
 * Maps a login state to an error string resource, where null means no dialog is shown. For
 * example, LoginFailed with UnknownServer gives invalid_company_id, and Invalidated with
 * TokenRefreshFailed gives session_expired. The inner when expressions have no else branch, so
 * adding a new AuthError or SessionFailure value stops compilation until it is mapped.
 */
@Composable
fun SessionStatusDialog(
    sessionStatus: LoginState,
    onDismissRequest: () -> Unit
) {
    val errorId: Int? = when (sessionStatus) {
        is LoginState.LoginFailed -> when (sessionStatus.error) {
            AuthError.InvalidCredentials -> R.string.unknown_error_contact_support
            AuthError.UnknownServer -> R.string.invalid_company_id
        }
        is LoginState.Invalidated -> when (sessionStatus.reason) {
            SessionFailure.TokenRefreshFailed -> R.string.session_expired
            SessionFailure.UserIdentificationFailed,
            SessionFailure.PinVerificationFailed,
            SessionFailure.ExpressServerNotFound -> null
        }
        else -> null
    }
    // The OK button, back presses and outside taps all go through onDismissRequest, which
    // LoginView wires to session.clearLoginError.
    if (errorId != null) {
        AlertDialog(
            onDismissRequest = onDismissRequest,
            confirmButton = {
                TextButton(onClick = onDismissRequest) { Text(stringResource(android.R.string.ok)) }
            },
            title = { Text(stringResource(android.R.string.dialog_alert_title)) },
            text = { StyledText(stringResource(errorId)) }
        )
    }
}

/**
 * One text button per LinkTarget value, in declaration order, each opening that target's URL.
 */
@Composable
fun ServerRegionButtons() {
    val context = LocalContext.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Center,
    ) {
        // A divider goes before every button except the first, so dividers sit only between
        // buttons. IntrinsicSize.Min on the row lets fillMaxHeight match the dividers to the
        // button height.
        LinkTarget.values().forEachIndexed { index, target ->
            if (index != 0) {
                Divider(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(1.dp),
                    color = Color.LightGray,
                )
            }
            TextButton(
                onClick = { context.openLink(target.url) },
                modifier = Modifier.testTag(target.tag),
            ) {
                StyledText(
                    stringResource(target.titleRes),
                    typography = TypographyStyle.BodyM,
                )
            }
        }
    }
}

/**
 * Wraps the content in a nested theme with primary and surface swapped, along with their
 * on-colours. Material components that default to surface, such as the Surface in LoginView, take
 * the outer primary colour, and those defaulting to primary take the outer surface colour.
 */
@Composable
fun LoginScaffold(
    content: @Composable () -> Unit
) {
    val colors = MaterialTheme.colors
    // Swaps the primary and surface roles for the login screen
    MaterialTheme(
        colors = colors.copy(
            primary = colors.surface,
            surface = colors.primary,
            onPrimary = colors.onSurface,
            onSurface = colors.onPrimary,
        ),
        content = content,
    )
}

@Composable
fun LoginView(session: ObservableSession) {
    val context: Context = LocalContext.current
    val loginState by session.observeStatus().asState()
    val serverInfo by session.observeExpressServer().asState()
    val focusManager = LocalFocusManager.current

    // The initialiser runs only on first composition. It prefers the server's last lookup
    // identifier and falls back to the stored company identifier, with the cursor at the end (e.g.
    // "acme" gets the selection TextRange(4)). Later changes to serverInfo do not update the text.
    var userText by remember {
        val lastUser = serverInfo?.lookupIdentifier ?: ""
        val initialText = if (lastUser.isEmpty()) AppConfig.shared.storage.env.getCompanyIdentifier() else lastUser
        mutableStateOf(TextFieldValue(initialText, TextRange(initialText.length)))
    }

    var redoDiscovery by remember { mutableStateOf(false) }
    // Single flag that triggers a login, disables the field and swaps the button for the spinner.
    var loginRequested by remember { mutableStateOf(false) }

    // This login path fills the field and calls session.login directly with the last argument
    // true, without setting loginRequested, so the field stays enabled and no spinner is shown.
    IDPAutoLoginEffect { loginName ->
        userText = TextFieldValue(loginName, TextRange(loginName.length))
        session.login(context, loginName.trim(), redoDiscovery, true)
    }

    // Keyed on the flag, so setting it true restarts the effect. The flag is cleared only after
    // session.login returns, which keeps the UI in its loading state until then. Clearing it
    // restarts the effect once more, and the guard then does nothing.
    LaunchedEffect(loginRequested) {
        if (loginRequested) {
            session.login(context, userText.text.trim(), redoDiscovery, false)
            loginRequested = false
        }
    }

    var pendingFocus by remember { mutableStateOf<FocusDirection?>(null) }
    // Runs when the switch requests a focus move. It waits 150 ms, moves focus in the stored
    // direction, then clears the request; the restart caused by that null returns immediately.
    LaunchedEffect(pendingFocus) {
        val direction = pendingFocus ?: return@LaunchedEffect
        delay(150L)
        focusManager.moveFocus(direction)
        pendingFocus = null
    }

    // Dismissing the error dialog clears the error on the session.
    SessionStatusDialog(loginState, session::clearLoginError)

    // Until the real config has been read off the main thread, the default has mode never and
    // empty strings, so no terms dialog can open.
    val termsOfUseConfig by produceState(
        TermsOfUseConfig(TermsShowMode.never, "", "", "", "", "")
    ) {
        value = withContext(Dispatchers.IO) { readTermsOfUseConfig(context) }
    }
    // Stays null until the HTML has been read, and the whole terms block below is skipped while it
    // is null.
    val termsHtml by produceState<String?>(null) {
        value = withContext(Dispatchers.IO) { readTermsOfUseHtml(context) }
    }

    if (termsHtml != null) {
        val termsAcceptedBefore by PreferenceStore.getSharedInstance().getTermsOfUseAgreedFlow().asState()
        val showMode = termsOfUseConfig.mode
        val title = termsOfUseConfig.title
        val acceptLabel = termsOfUseConfig.acceptLabel
        val declineLabel = termsOfUseConfig.declineLabel
        // Evaluated when terms HTML first becomes available, and again when the config's mode
        // arrives after it. Later changes to the stored acceptance do not reopen or close the
        // dialog. With mode always, the terms show on every launch because nothing is persisted.
        var showTerms by remember(showMode) {
            mutableStateOf(
                showMode == TermsShowMode.always ||
                        showMode == TermsShowMode.once && !termsAcceptedBefore
            )
        }
        var showReject by remember { mutableStateOf(false) }
        // Declining sets showReject and clears showTerms, and the reject dialog flips them back,
        // so at most one of the two dialogs is shown at a time. Accepting is the only path that
        // closes both.
        if (showTerms && !showReject) {
            ShowConfirmDialog(
                title = title,
                htmlContent = termsHtml!!,
                confirmLabel = acceptLabel,
                dismissLabel = declineLabel,
                confirm = {
                    if (showMode == TermsShowMode.once) {
                        // Acceptance is stored only for mode once; with mode always nothing is
                        // saved.
                        PreferenceStore.getSharedInstance().setTermsOfUseAgreed(true)
                    }
                    showTerms = false
                },
                dismiss = {
                    showReject = true
                    showTerms = false
                }
            )
        }
        if (showReject && !showTerms) {
            // The reject dialog's button reopens the terms dialog rather than leaving the screen
            // usable without accepting.
            ShowTermsRejectDialog(
                title = termsOfUseConfig.rejectTitle,
                rejectDialog = termsOfUseConfig.rejectDialog,
            ) {
                showReject = false
                showTerms = true
            }
        }
    }

    LoginScaffold {
        Surface {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
            ) {
                CompanyLogo()
                CompanyTextField(
                    onNext = { if (userText.text.trim().isNotEmpty()) loginRequested = true },
                    value = userText,
                    enabled = !loginRequested,
                    onValueChange = {
                        userText = it.copy(text = it.text.replace(tabsAndNewlines, ""))
                    },
                )
                // Besides updating redoDiscovery, which is passed to session.login, toggling the
                // switch queues a downward focus move for the delayed effect above.
                UsernameLoginSwitch(redoDiscovery) { newValue ->
                    redoDiscovery = newValue
                    pendingFocus = FocusDirection.Down
                }
                // The button is enabled only for non-blank text and shows the spinner while
                // loginRequested is set; a click sets the flag that starts the login effect.
                NextButton(
                    enabled = userText.text.trim().isNotEmpty(),
                    loading = loginRequested,
                    onClick = { loginRequested = true },
                )
                ServerRegionButtons()
            }
        }
    }
}
