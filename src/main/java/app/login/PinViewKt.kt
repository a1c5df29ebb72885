package app.login

import androidx.biometric.BiometricManager
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import app.auth.Session
import app.login2.LocalActivity
import com.zalbetia.mobile.vf.R
import com.nordebex.core.SessionFailure
import kotlinx.coroutines.delay

/** Modifier shared by all keys of the PIN pad. */
private val keyModifier: Modifier = Modifier.padding(horizontal = 10.dp).size(80.dp)

/**
 * A PIN pad composable for setting up, confirming, or entering a PIN.
 * Displays four digit boxes and a numeric keypad with delete and action buttons.
 *
 * @param pin the current list of entered PIN digits
 * @param title the title text displayed above the digit boxes
 * @param subTitle the subtitle text displayed below the title
 * @param onClickAction the callback invoked when the action button is clicked; null shows an empty key instead
 */
@Composable
private fun pinPad(
    pin: MutableList<String>,
    title: String,
    subTitle: String,
    onClickAction: (() -> Unit)? = null
) {
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colors.background),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        titleText(title)
        subtitleText(subTitle)

        Spacer(modifier = Modifier.height(50.dp))

        //pinview
        PinDisplayRow {
            // getOrNull returns null for slots past the entered digits, so unfilled boxes stay
            // empty.
            PinField(pin.getOrNull(0))
            PinField(pin.getOrNull(1))
            PinField(pin.getOrNull(2))
            PinField(pin.getOrNull(3))
        }

        Spacer(modifier = Modifier.height(30.dp))

        KeyRow {
            digitKey("1", pin)
            digitKey("2", pin)
            digitKey("3", pin)
        }

        KeyRow {
            digitKey("4", pin)
            digitKey("5", pin)
            digitKey("6", pin)
        }

        KeyRow {
            digitKey("7", pin)
            digitKey("8", pin)
            digitKey("9", pin)
        }

        KeyRow {
            // Without an action, an invisible key holds the first slot so that 0 stays under the
            // middle column.
            if (onClickAction != null) {
                actionButton(onClickAction)
            } else {
                // placeholder so pad center aligns
                emptyKey()
            }
            digitKey("0", pin)
            backspaceButton(pin)
        }
    }
}

/**
 * A row of keys on the PIN pad, preceded by a small spacer.
 *
 * @param buttons the composable content containing the keys of the row
 */
@Composable
private fun KeyRow(
    buttons: @Composable RowScope.() -> Unit
) {
    Spacer(modifier = Modifier.height(10.dp))
    Row(horizontalArrangement = Arrangement.SpaceEvenly) {
        buttons()
    }
}

/**
 * The row holding the PIN digit fields.
 *
 * @param content the composable content of the row
 */
@Composable
private fun PinDisplayRow(
    content: @Composable RowScope.() -> Unit
) {
    Row(horizontalArrangement = Arrangement.SpaceBetween) {
        content()
    }
}

/**
 * A single digit key on the PIN pad that appends the digit when the PIN is not full.
 *
 * @param title the digit displayed and appended on click
 * @param pin the mutable list tracking the currently entered PIN digits
 */
@Composable
private fun digitKey(
    title: String,
    pin: MutableList<String>
) {
    // Presses after the fourth digit are ignored, so the list never holds more than four entries.
    Button(
        onClick = { if (pin.size < 4) pin.add(title) },
        modifier = keyModifier,
        shape = CircleShape,
        border = BorderStroke(2.dp, MaterialTheme.colors.primary)
    ) {
        Text(title, style = MaterialTheme.typography.h6)
    }
}

/**
 * Displays the title text centered in a row.
 *
 * @param text the title to display
 */
@Composable
private fun titleText(text: String) {
    Row(horizontalArrangement = Arrangement.Center) {
        Text(text = text, color = MaterialTheme.colors.primary, style = MaterialTheme.typography.h5)
    }
}

/**
 * Displays the subtitle text centered in a row taking 60% of the width.
 *
 * @param text the subtitle to display
 */
@Composable
private fun subtitleText(text: String) {
    Spacer(modifier = Modifier.height(10.dp))
    // Capping the subtitle at 60% of the width makes long text wrap instead of spanning the
    // screen.
    Row(modifier = Modifier.fillMaxWidth(0.6f), horizontalArrangement = Arrangement.Center) {
        Text(text = text, color = MaterialTheme.colors.primary, style = MaterialTheme.typography.subtitle1)
    }
}

/**
 * Displays a single PIN digit briefly, then replaces it with an asterisk.
 *
 * The shown value restarts on each new [digit] value.
 * After 500 ms the digit is replaced by `*`.
 *
 * @param digit the character to display, or null when no input has been entered
 */
@Composable
private fun PinField(digit: String?) {
    // Each PinField is keyed on its own digit, so a new value cancels any pending delay and shows
    // the new digit for 500 ms. A cleared PIN gives null and an empty field.
    val pinDisplay by produceState(initialValue = "", digit) {
        if (digit == null) {
            value = ""
        } else {
            value = digit
            delay(500)
            value = "*"
        }
    }
    TextField(
        value = pinDisplay,
        onValueChange = {},
        modifier = Modifier.width(70.dp).padding(start = 5.dp, end = 5.dp),
        readOnly = true,
        textStyle = MaterialTheme.typography.h6,
        colors = TextFieldDefaults.textFieldColors(
            backgroundColor = MaterialTheme.colors.background,
            textColor = MaterialTheme.colors.primary,
            unfocusedIndicatorColor = MaterialTheme.colors.primary,
            focusedIndicatorColor = MaterialTheme.colors.primary
        )
    )
}

/**
 * PIN entry screen used to log in.
 *
 * Prompts for biometric login on first composition when the session settings have it enabled.
 * A full PIN is checked with [Session.verifyPin]; a wrong PIN clears the pad and shows how many
 * attempts are left, and when none are left the session is ended with
 * [SessionFailure.PinVerificationFailed].
 *
 * @param session the current session
 */
@Composable
fun PinPrompt(session: Session) {
    val pin = remember { mutableStateListOf<String>() }
    var titleId by remember { mutableStateOf(R.string.pin_login) }
    var subtitleId by remember { mutableStateOf(R.string.pin_enter) }
    val context = LocalContext.current
    // Throws ClassCastException unless the provided activity is a FragmentActivity.
    val activity = LocalActivity.current as FragmentActivity
    val fingerprint = stringResource(R.string.fingerprint)
    val loginTitle = stringResource(R.string.fingerprint_login_title, fingerprint)
    val loginSubtitle = stringResource(R.string.fingerprint_login_subtitle, fingerprint)
    val loginButton = stringResource(R.string.cancel)

    // The Unit key runs the biometric prompt once per entry into composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        if (session.localCredentials.isBiometricEnabled()) {
            session.authenticate(
                context,
                activity,
                loginTitle,
                loginSubtitle,
                loginButton
            )
        }
    }

    // Keyed on the digit count, so this reruns on every press and on backspace. Only a full
    // four-digit PIN is checked, and clear() drops the count to 0, which restarts the effect and
    // returns early.
    LaunchedEffect(pin.size) {
        if (pin.size < 4) return@LaunchedEffect
        val result = session.verifyPin(pin.joinToString(""))
        val valid = result.first
        val remaining = result.second
        if (!valid) {
            pin.clear()
            titleId = R.string.pin_incorrect
            // Any remaining count other than 0, 1 or 2 leaves the subtitle as it was.
            when (remaining) {
                0 -> session.startLogout(SessionFailure.PinVerificationFailed)
                1 -> subtitleId = R.string.pin_one_left
                2 -> subtitleId = R.string.pin_two_left
            }
        }
    }

    pinPad(
        pin = pin,
        title = stringResource(titleId),
        subTitle = stringResource(subtitleId)
    )
}

/**
 * PIN setup screen: collects a new PIN, then asks for it again in [ConfirmPin].
 *
 * @param session the current session
 * @param onSuccess invoked once the PIN has been saved; also shown as the pad's action key
 */
@Composable
fun PinSetupScreen(session: Session, onSuccess: (() -> Unit)? = null) {
    val pin = remember { mutableStateListOf<String>() }
    when {
        // The setup list stays at four digits, so once full this screen keeps showing ConfirmPin,
        // which collects into its own list.
        pin.size < 4 -> pinPad(
            pin = pin,
            title = stringResource(R.string.pin_setup),
            subTitle = stringResource(R.string.pin_setup_sub),
            onClickAction = onSuccess
        )

        else -> {
            // Joined the same way as the confirm entry, so the equality check in ConfirmPin
            // compares like formats.
            val enteredPin = pin.joinToString("")
            ConfirmPin(enteredPin, session, onSuccess)
        }
    }
}

/**
 * Action key of the last row. It always shows the cancel label and calls onClick.
 */
@Composable
private fun actionButton(
    onClick: () -> Unit
) {
    TextButton(onClick = onClick, modifier = keyModifier, enabled = true) {
        Text(stringResource(R.string.cancel))
    }
}

/** A disabled key drawn in the background color, keeping the last row's layout. */
@Composable
private fun emptyKey() {
    // Every color matches the background, so the key takes up keyModifier's space but cannot be
    // seen or pressed.
    Button(
        onClick = {},
        modifier = keyModifier,
        enabled = false,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = MaterialTheme.colors.background,
            contentColor = MaterialTheme.colors.background,
            disabledBackgroundColor = MaterialTheme.colors.background,
            disabledContentColor = MaterialTheme.colors.background
        )
    ) {}
}

/**
 * Asks for the new PIN a second time. On a match the PIN is saved, offering biometric
 * login first when the device supports strong biometrics.
 *
 * @param previousPin the PIN entered on the setup screen
 * @param session the current session
 * @param onSuccess invoked once the PIN has been saved
 */
@Composable
fun ConfirmPin(previousPin: String, session: Session, onSuccess: (() -> Unit)?) {
    val pin = remember { mutableStateListOf<String>() }
    var message by remember { mutableStateOf(R.string.pin_confirm) }
    val context = LocalContext.current
    var showFingerprintAlert by remember { mutableStateOf(false) }

    LaunchedEffect(pin.size) {
        when {
            pin.size < 4 -> return@LaunchedEffect
            else -> {
                val biometryManager = BiometricManager.from(context)
                // Only BIOMETRIC_SUCCESS counts. Any other status saves the PIN with biometrics
                // off and skips the dialog.
                val isBiometryEnabled = when (biometryManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
                    BiometricManager.BIOMETRIC_SUCCESS -> true
                    else -> false
                }
                val enteredPin = pin.joinToString("")
                // On a match the list is not cleared, so the pad stays full while the dialog is
                // open.
                if (enteredPin == previousPin) {
                    if (isBiometryEnabled) {
                        showFingerprintAlert = true
                    } else {
                        session.savePin(enteredPin, false)
                        onSuccess?.invoke()
                    }
                } else {
                    // A mismatch clears only the confirm entry. previousPin stays, so the user
                    // retries against the same PIN.
                    pin.clear()
                    message = R.string.pin_mismatch
                }
            }
        }
    }

    if (showFingerprintAlert) {
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                Button(onClick = {
                    session.savePin(previousPin, true)
                    showFingerprintAlert = false
                    onSuccess?.invoke()
                }) {
                    Text("Enable")
                }
            },
            dismissButton = {
                Button(onClick = {
                    session.savePin(previousPin, false)
                    showFingerprintAlert = false
                    onSuccess?.invoke()
                }) {
                    Text("Not now")
                }
            },
            title = { Text(stringResource(R.string.fingerprint)) },
            text = { Text("Use fingerprint to log in next time?") }
        )
    }

    pinPad(pin = pin, title = stringResource(message), subTitle = stringResource(R.string.pin_reenter))
}

@Composable
private fun backspaceButton(pin: MutableList<String>) {
    // The lower bound keeps removeLast() off an empty list, where it would throw
    // NoSuchElementException.
    TextButton(onClick = { if (pin.size in 1..4) pin.removeLast() }, modifier = keyModifier) {
        Text("<")
    }
}
