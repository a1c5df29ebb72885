/*
 * Builds a scrollable debug screen with four titled sections: server details from the session and
 * logger context, editable overrides and switches, mobile config flags, and feature flags.
 * DebugSection stacks a title and divider above its rows. DebugRow shows a read-only label and
 * value, DebugItem puts caller controls opposite a label, and DebugTextField is a single-line
 * editor with a Clear button. The two text overrides stay in local remembered state and are
 * written back to debugSettings only when the screen leaves composition. The React and certificate
 * pinning switches write through at once.
 */
package app.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import app.auth.ActionSource
import app.auth.ConstantLocalizableString
import app.auth.ObservableSession
import app.auth.UserFlows
import app.auth.WebViewStateProvider
import app.logging.AppLogger
import app.theme.LocalThemeConfig
import app.theme.toColor
import app.util.toTitle
import com.nordebex.core.UiFramework
import com.nordebex.views.SpacerSize
import com.nordebex.views.TypographyStyle

/**
 * Lays out a label and caller-supplied controls in one full-width row. SpaceBetween pushes the
 * controls to the far end whatever the label's width.
 */
@Composable
fun DebugItem(label: String, rightSideContent: @Composable RowScope.() -> Unit) {
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colors.background)
    ) {
        StyledText(
            text = label,
            modifier = Modifier.padded(SpacerSize.S),
            typography = TypographyStyle.BodyM
        )
        // The content runs in RowScope, so callers can use Row-only modifiers and may emit several
        // children, as the React item does with a Switch and a Reset button.
        rightSideContent()
    }
}

/**
 * Groups rows under a header row and a divider. The items column gets its own background, so rows
 * stand out from the page colour behind the header.
 */
@Composable
fun DebugSection(label: String, items: @Composable ColumnScope.() -> Unit) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padded(SpacerSize.M)
                .paddingEdges(top = SpacerSize.M, bottom = SpacerSize.XS),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label is passed through toTitle before it is shown, so the strings given here
            // are not displayed exactly as written.
            StyledText(
                label.toTitle(),
                typography = TypographyStyle.HeaderL,
                color = LocalThemeConfig.current.palette.text.secondary.toColor(),
            )
        }
        Divider(color = LocalThemeConfig.current.palette.neutral.medium.toColor())
        Column(modifier = Modifier.background(MaterialTheme.colors.background)) {
            items()
        }
    }
}

@Composable
fun DebugSettingsScreen(
    debugSettings: UserFlows,
    featureFlags: ActionSource,
    mobileConfig: WebViewStateProvider,
    session: ObservableSession,
) {
    TitledScreen(ConstantLocalizableString("Debug Settings")) {
        // remember has no keys, so debugSettings is read only on first composition and later
        // changes to it do not refresh the field. orEmpty turns null into "", and the selection is
        // a collapsed cursor at the end; for "ABC" that is TextRange(3).
        var compServiceOverride by remember {
            val text = debugSettings.compositionServiceVersion.orEmpty()
            mutableStateOf(TextFieldValue(text, TextRange(text.length)))
        }

        var maxApplicationOverride by remember {
            val text = debugSettings.maxApplicationVersionOverride.orEmpty()
            mutableStateOf(TextFieldValue(text, TextRange(text.length)))
        }

        // persist the overrides once the screen leaves the composition
        DisposableEffect(Unit) {
            // The lambda reads the delegated state when it runs, so it sees the last typed text
            // and not the first value. Each value is trimmed and uppercased, so " 1.2.3b " is
            // stored as "1.2.3B", and a cleared field stores "" rather than null.
            onDispose {
                debugSettings.compositionServiceVersion = compServiceOverride.text.trim().uppercase()
                debugSettings.maxApplicationVersionOverride = maxApplicationOverride.text.trim().uppercase()
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(LocalThemeConfig.current.palette.background.page.base.toColor())
        ) {

            // Each value falls back to "Unknown" when the session has no express server or the
            // logger context has no entry for the key.
            DebugSection("Server Details") {
                DebugRow("Container Mode", "Platform Native")
                DebugRow("Express Server", session.expressServer?.lookupIdentifier ?: "Unknown")
                DebugRow("Express Version", AppLogger.context["expressVersion"] ?: "Unknown")
                DebugRow("CS Version", AppLogger.context["csVersion"] ?: "Unknown")
            }

            DebugSection("Overrides") {
                // The callback only replaces local state. Nothing reaches debugSettings until
                // dispose.
                DebugTextField(
                    "Comp Service Override",
                    placeholder = "new CS version for graphQL calls",
                    value = compServiceOverride,
                    onValueChange = { value ->
                        compServiceOverride = value
                    }
                )

                DebugTextField(
                    "MAX Application Override",
                    placeholder = "new MAX application for webviews",
                    value = maxApplicationOverride,
                    onValueChange = { value ->
                        maxApplicationOverride = value
                    }
                )

                // Collecting the flow as state recomposes this item whenever a new setting is
                // emitted, which updates both the label and the switch.
                val reactState by debugSettings.getPlatformNativeDebugSettingFlow().asState()

                // The label shows the raw observed value. The switch is on only for UiFramework.React,
                // so both PlatformNative and Unset show as off.
                DebugItem("Switch to React [${reactState}]") {
                    Row(modifier = Modifier.padding(0.dp)) {
                        // The switch holds no local state. It shows whatever the flow emits after
                        // setNativeDebugSetting, so it changes only if that call leads to a new
                        // emission.
                        Switch(
                            checked = reactState == UiFramework.React,
                            onCheckedChange = {
                                debugSettings.setNativeDebugSetting(
                                    if (it) UiFramework.React else UiFramework.PlatformNative
                                )
                            }
                        )
                        // Reset stores UiFramework.Unset, which is distinct from switching off.
                        // Switching off stores UiFramework.PlatformNative.
                        TextButton(onClick = {
                            debugSettings.setNativeDebugSetting(UiFramework.Unset)
                        }) {
                            StyledText("Reset", typography = TypographyStyle.NavM)
                        }
                    }
                }

                DebugItem("Certificate pinning") {
                    // Takes effect immediately through setCertificatePinningEnabled. It is not deferred to
                    // dispose like the text overrides.
                    val pinningEnabled by debugSettings.getCertificatePinningEnabledFlow().asState()
                    // The checked value comes from the pinning flow, so the switch shows the
                    // stored setting and not just the last tap.
                    Switch(
                        pinningEnabled,
                        onCheckedChange = {
                            debugSettings.setCertificatePinningEnabled(it)
                        },
                        enabled = true
                    )
                }
            }

            DebugSection("Mobile CX Config") {
                // Each row collects stateFlow() as state and reads one boolean from the current
                // value, showing "ON" when it is true and "--" when it is false.
                DebugRow("Hybrid Mobile Config", if (mobileConfig.stateFlow().asState().value.isMobileHybridEnabled) "ON" else "--")
                DebugRow("Disable External Links", if (mobileConfig.stateFlow().asState().value.isExternalLinksDisabled) "ON" else "--")
                DebugRow("Allow Text Selection", if (mobileConfig.stateFlow().asState().value.isTextSelectionEnabled) "ON" else "--")
                // The let form gives the same mapping as the rows above it: false becomes "--" and
                // true becomes "ON".
                DebugRow("SSO Login", mobileConfig.stateFlow().asState().value.isSSOEnabled.let { if (!it) "--" else "ON" })
            }

            DebugSection("Feature Flags") {

                // These flags are plain property reads of featureFlags.featureFlags, evaluated
                // each time this section composes, with the same "ON" and "--" mapping.
                DebugRow("Enhanced Webview", if (featureFlags.featureFlags.enableMobileEnhancedWebview) "ON" else "--")
                DebugRow("Falkor WebApi Gateway", if (featureFlags.featureFlags.enableFalkorWebApiGateway) "ON" else "--")

                DebugRow("Feedback Screen", if (featureFlags.featureFlags.enableMMFeedbackScreen) "ON" else "--")
                DebugRow("Customizable ScoreOverTime", if (featureFlags.featureFlags.enableMobileCustomizableScoreOverTime) "ON" else "--")
                DebugRow("Scorecards Min/Max", if (featureFlags.featureFlags.enableMobileScorecardsMinMax) "ON" else "--")
                DebugRow("Notification Sidebar", if (featureFlags.featureFlags.enableNotificationSidebar) "ON" else "--")
                DebugRow("Voices Filters", if (featureFlags.featureFlags.enableMobileVoicesFilters) "ON" else "--")
                // The let form gives the same "ON" and "--" mapping as the other flag rows.
                DebugRow("Voices MM3 Link", featureFlags.featureFlags.enableVoicesMM3Link.let { if (!it) "--" else "ON" })
            }

            // Leaves extra space after the last section so it does not end flush with the bottom
            // of the scroll area.
            verticalSpacer(SpacerSize.XXL)

        }
    }

}

/**
 * A controlled field: the caller owns the value, and every edit, including Clear, goes through
 * onValueChange. The field shows only what the caller passes back.
 */
@Composable
fun DebugTextField(
    title: String,
    placeholder: String,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
) {
    // Both colours come from the theme palette, but the text colour below is a fixed Color.Black.
    val cursorColor = LocalThemeConfig.current.palette.text.primary.toColor()
    val backgroundColor = LocalThemeConfig.current.palette.neutral.light.toColor()
    // Read during composition so the Done action can drop focus from the field.
    val focusManager = LocalFocusManager.current
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { StyledText(title, typography = TypographyStyle.BodyM) },
        placeholder = { StyledText(placeholder, typography = TypographyStyle.NavM) },
        trailingIcon = {
            if (value.text.isNotBlank()) {
                // Clear sends an empty TextFieldValue through the same callback, so the caller's
                // state, and for the overrides the value written at dispose, becomes "". The
                // button is shown only when the text is not blank.
                TextButton(onClick = { onValueChange(TextFieldValue("")) }) {
                    StyledText("Clear", typography = TypographyStyle.NavM)
                }
            }
        },
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.None,
            autoCorrect = false,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = true,
        colors = TextFieldDefaults.textFieldColors(
            textColor = Color.Black,
            backgroundColor = backgroundColor,
            cursorColor = cursorColor
        ),
    )
}

/**
 * Shows a title and a value at opposite ends of a full-width row. Padding comes before background
 * in the modifier chain, so the background fills only the area inside the padding.
 */
@Composable
fun DebugRow(title: String, subtitle: String) {
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .paddingHorizontalVertical(SpacerSize.S, SpacerSize.XS)
            .background(MaterialTheme.colors.background)
    ) {
        StyledText(title, typography = TypographyStyle.BodyM)
        StyledText(subtitle, typography = TypographyStyle.NavM)
    }
}
