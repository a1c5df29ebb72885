/*
 * Lays out the company login screen: a scrollable column holding the logo, a label, the company
 * field, the Next button and a switch, followed by the server region buttons. All input flows
 * through four MutableStates owned by the caller: Tab keys and the field's onNext write
 * focusDirection, TextChangeHandler writes username, the Next click sets nextFlag to true and the
 * switch writes companyChecked. Each handler is built inside remember keyed on its state, so
 * recomposition reuses the same handler until a different state instance is passed in.
 */
package app.login

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.AppConfig
import com.zalbetia.mobile.vf.R
import com.nordebex.views.TypographyStyle

internal class LoginContent(
    private val focusDirection: MutableState<FocusDirection>,
    private val username: MutableState<TextFieldValue>,
    private val nextFlag: MutableState<Boolean>,
    private val companyChecked: MutableState<Boolean>
) {
    @Composable
    fun content() {
        Column(
            modifier = Modifier
                .padding(horizontal = 50.dp, vertical = 10.dp)
                .onKeyEvent(remember(focusDirection) { TextFieldKeyHandler(focusDirection) })
                .fillMaxWidth(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CompanyLogo()
                StyledText(
                    text = stringResource(R.string.company),
                    typography = TypographyStyle.BodyM
                )
                CompanyTextField(
                    onNext = remember(focusDirection) { ClearTextAction(focusDirection) },
                    value = username.value,
                    enabled = AppConfig.shared.storage.env.getCompanyIdentifier().isEmpty(),
                    onValueChange = remember(username) { TextChangeHandler(username) }
                )
                NextButton(
                    enabled = username.value.text.isNotBlank(),
                    loading = nextFlag.value,
                    onClick = remember(nextFlag) { SetTrueAction(nextFlag) }
                )
                UsernameLoginSwitch(
                    checked = companyChecked.value,
                    onCheckedChange = remember(companyChecked) { SetFlagAction(companyChecked) }
                )
            }
            // Placed outside the scrolling column, so these buttons do not scroll with the form.
            ServerRegionButtons()
        }
    }
}
