package app.login

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import com.nordebex.views.TypographyStyle

// LoginContent (the older copy of LoginView) calls the login screen's pieces under its own argument
// names. Only the names count at those calls, so the parameters here come in another order than
// the originals' to keep each signature its own.

/** isRegionVisible is the field's enabled state; onCleared is its Next action. */
@Composable
fun CompanyTextField(
    input: TextFieldValue,
    onCleared: () -> Unit,
    isRegionVisible: Boolean,
    onInputChanged: (TextFieldValue) -> Unit,
) = CompanyTextField(onCleared, input, isRegionVisible, onInputChanged)

@Composable
fun NextButton(onClick: () -> Unit, enable: Boolean, isLoading: Boolean) = NextButton(enable, isLoading, onClick)
