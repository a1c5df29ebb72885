/*
 * Builds a five-page onboarding pager in Jetpack Compose: a welcome page, three feature pages and
 * a final page that asks for notification permission. showOnboardingPage owns the PagerState and
 * the coroutine scope, and hands both to the welcome page so its buttons can animate the pager.
 * Pages 1 to 3 reuse showFeatureItem, which stacks an image over a card whose header and body both
 * go through showText. The last page ends onboarding by setting DisplayState.Finished on the
 * session, either from the permission result callback or from its decline button, and refreshes
 * the user's notification status in a coroutine.
 */
package app.login

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.auth.AppSession
import app.auth.Label
import app.auth.ObservableSession
import app.auth.StringResource
import notification.PermissionContracts
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.HorizontalPagerIndicator
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.zalbetia.mobile.vf.R
import com.zalbetia.notifications.Notifications
import com.nordebex.core.DisplayState
import com.nordebex.views.SpacerSize
import com.nordebex.views.TypographyStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drawn in list order as one bullet line each by the loop in showWelcome, so adding or removing an
 * id adds or removes a line.
 */
private val bulletIds = listOf(
    R.string.onboarding_intro_bullet_1,
    R.string.onboarding_intro_bullet_2,
    R.string.onboarding_intro_bullet_3,
    R.string.onboarding_intro_bullet_6,
    R.string.onboarding_intro_bullet_5
)

@Composable
private fun showNotificationCenter(session: ObservableSession, user: AppSession) {
    // Starts true and is set false by either button; both buttons read it as their enabled flag,
    // so after the first tap neither can be pressed again.
    var isDialogVisible by remember { mutableStateOf(true) }
    // The click handlers and the permission callback are not suspend contexts, so the status
    // refresh is started in this composition-bound scope.
    val scope = rememberCoroutineScope()

    // Whatever status comes back, the listener is always set to Finished. Enabled additionally
    // reports the user's notification status before that.
    val launcher = rememberLauncherForActivityResult(PermissionContracts.requestNotificationPermission()) { status ->
        if (status == Notifications.PermissionStatus.Enabled) {
            // Launched without waiting, so the Finished update below runs straight after, before
            // the refresh completes.
            scope.launch { user.refreshNotificationStatus() }
        }
        session.updateOnboardingStatus(DisplayState.Finished)
    }

    // Only the upper column has a weight, so the lower card is measured at its natural height
    // first and the image area takes whatever height is left.
    Column {

        Column(
            modifier = Modifier.fillMaxWidth().weight(7f),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Sized to 70% of the width and 80% of the remaining height; Arrangement.Bottom keeps
            // it just above the card.
            Image(
                painter = painterResource(id = 2131231348),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth(0.7F)
                    .fillMaxHeight(0.8F)
                    .padding(vertical = 20.dp)
            )
        }

        Column(
            modifier = Modifier
                .background(MaterialTheme.colors.secondaryVariant)
                .fillMaxWidth()
                .padded(SpacerSize.L),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The content description string becomes both the test tag and the accessibility
            // description of the header, through showText.
            showHeader(
                title = StringResource(R.string.onboarding_4_title),
                contentDescription = "fr:Notification Center."
            )

            verticalSpacer(SpacerSize.M)

            showBody(StringResource(R.string.onboarding_4_text))

            verticalSpacer(SpacerSize.M)

            // Notify me disables both buttons, launches the permission contract with null input
            // and starts a refresh; onboarding is marked Finished only later, when the launcher
            // callback receives the system's answer.
            Button(
                onClick = {
                    isDialogVisible = false
                    launcher.launch(null)
                    scope.launch { user.refreshNotificationStatus() }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = isDialogVisible,
                content = OnboardingComposables.notifyMeButtonContent
            )

            verticalSpacer(SpacerSize.XS)

            // Not now skips the permission request and marks onboarding Finished at once, after
            // starting the same status refresh.
            TextButton(
                onClick = {
                    isDialogVisible = false
                    scope.launch { user.refreshNotificationStatus() }
                    session.updateOnboardingStatus(DisplayState.Finished)
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = isDialogVisible,
                content = OnboardingComposables.notNowButtonContent
            )
        }
    }
}

/**
 * The card is fixed at 150.dp whatever the length of the title and text, so the cards on pages 1
 * to 3 all have the same height.
 */
@Composable
private fun showPermissionCard(
    title: Label,
    text: Label,
    contentDescription: String
) {
    Column(
        modifier = Modifier
            .background(MaterialTheme.colors.secondaryVariant)
            .fillMaxWidth()
            .height(150.dp)
            .padded(SpacerSize.L),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        showHeader(title, contentDescription)
        verticalSpacer(SpacerSize.M)
        showBody(text)
        verticalSpacer(SpacerSize.M)
    }
}

/**
 * Centres the drawable in a full-width box at 70% width and 80% height; the null content
 * description makes the image decorative for accessibility.
 */
@Composable
private fun showIcon(drawableId: Int) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Image(
            painter = painterResource(id = drawableId),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(0.7F).fillMaxHeight(0.8F),
            alignment = Alignment.Center
        )
    }
}

/**
 * Used for pages 1 to 3: the image sits above the text card, and contentDescription is passed
 * through to the card's header.
 */
@Composable
internal fun showFeatureItem(
    title: Label,
    text: Label,
    image: Int,
    contentDescription: String
) {
    Column {
        showIcon(image)
        showPermissionCard(title, text, contentDescription)
    }
}

/**
 * Resolves the Label during composition and shows it centred in the BodyM style, with no content
 * description.
 */
@Composable
private fun showBody(text: Label) {
    showText(
        style = TypographyStyle.BodyM,
        text = text.resolveStringComposable(),
        textAlign = TextAlign.Center
    )
}

/**
 * Colour is always onBackground. A non-null contentDescription is set as both the test tag and the
 * semantics description, so a test can find the node by the string a screen reader announces. With
 * null, the plain Modifier is passed on.
 */
@Composable
internal fun showText(
    style: TypographyStyle,
    text: String,
    contentDescription: String? = null,
    textAlign: TextAlign? = null
) {
    val color = MaterialTheme.colors.onBackground
    val modifier = if (contentDescription != null) {
        Modifier.testTag(contentDescription).semantics {
            this.contentDescription = contentDescription
        }
    } else {
        Modifier
    }
    StyledText(
        text = text,
        modifier = modifier,
        typography = style,
        color = color,
        textAlign = textAlign
    )
}

/**
 * Centred HeaderL text; unlike showBody, a content description is required here.
 */
@Composable
private fun showHeader(
    title: Label,
    contentDescription: String
) {
    showText(
        style = TypographyStyle.HeaderL,
        text = title.resolveStringComposable(),
        contentDescription = contentDescription,
        textAlign = TextAlign.Center
    )
}

/**
 * SpaceBetween pins the title and bullets to the top and the two buttons to the bottom, whatever
 * the screen height.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
private fun showWelcome(scope: CoroutineScope, pagerState: PagerState) {
    Column(
        modifier = Modifier.fillMaxSize().padded(SpacerSize.M),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column {
            verticalSpacer(SpacerSize.XXL)
            showText(
                style = TypographyStyle.HeaderXL,
                text = stringResource(R.string.onboarding_intro_title),
                contentDescription = "fr:Welcome!."
            )
            verticalSpacer(SpacerSize.XXL)
            showText(
                style = TypographyStyle.HeaderL,
                text = stringResource(R.string.onboarding_intro_text, "Example Feedback")
            )
            verticalSpacer(SpacerSize.XL)
            // Each bullet is followed by an XS spacer, including the last, before the XL-spaced
            // button group.
            for (string in bulletIds) {
                showText(
                    style = TypographyStyle.BulletM,
                    text = " \u25a3 " + stringResource(string)
                )
                verticalSpacer(SpacerSize.XS)
            }
        }
        Column {
            // Begin animates to page 1, the first feature page; animateScrollToPage suspends,
            // hence the launch in the caller's scope.
            Button(
                onClick = { scope.launch { pagerState.animateScrollToPage(1) } },
                modifier = Modifier
                    .border(1.dp, MaterialTheme.colors.onBackground)
                    .fillMaxWidth(),
                content = OnboardingComposables.beginButtonContent
            )
            verticalSpacer(SpacerSize.L)
            // Skip targets pageCount - 1; with five pages that is page 4, the notification page,
            // so the three feature pages are bypassed.
            TextButton(
                onClick = { scope.launch { pagerState.animateScrollToPage(pagerState.pageCount - 1) } },
                modifier = Modifier.fillMaxWidth(),
                content = OnboardingComposables.skipButtonContent
            )
        }
    }
}

/**
 * Entry point of the onboarding flow; the session and user are needed only by the last page.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun showOnboardingPage(session: ObservableSession, user: AppSession) {
    val pagerState = rememberPagerState()
    val scope = rememberCoroutineScope()
    // derivedStateOf notifies readers only when the boolean changes: moving from page 1 to 2
    // leaves it false and triggers nothing, while reaching page 4 flips it to true.
    val isLastPage by remember {
        derivedStateOf { pagerState.currentPage == pagerState.pageCount - 1 }
    }
    Box(contentAlignment = Alignment.Center) {
        // The count of 5 has to match the when branches 0 to 4; the pageCount - 1 used for
        // isLastPage and Skip then resolves to 4. swipeEnabled receives false once the last page
        // is reached.
        HorizontalPager(
            count = 5,
            modifier = Modifier.swipeEnabled(!isLastPage).fillMaxSize(),
            state = pagerState
        ) { page ->
            Surface(
                shape = RectangleShape,
                color = MaterialTheme.colors.secondary,
                elevation = Dp.Hairline
            ) {
                // There is no else branch, so a page index outside 0 to 4 would render an empty
                // Surface; with count 5 none occurs.
                when (page) {
                    0 -> showWelcome(scope, pagerState)
                    1 -> showFeatureItem(
                        title = StringResource(R.string.onboarding_1_title),
                        text = StringResource(R.string.onboarding_1_text),
                        image = 2131231347,
                        contentDescription = "fr:Role-based Dashboards."
                    )
                    2 -> showFeatureItem(
                        title = StringResource(R.string.onboarding_2_title),
                        text = StringResource(R.string.onboarding_2_text),
                        image = 2131231349,
                        contentDescription = "fr:Feedback Stream."
                    )
                    3 -> showFeatureItem(
                        title = StringResource(R.string.onboarding_3_title),
                        text = StringResource(R.string.onboarding_3_text),
                        image = 2131231346,
                        contentDescription = "fr:Close the Loop."
                    )
                    4 -> showNotificationCenter(session, user)
                }
            }
        }
        // The indicator shows only on the feature pages 1 to 3 and is hidden on the welcome page
        // and the notification page. currentPage is read directly here, so this Box recomposes on
        // every page change.
        if (pagerState.currentPage != 0 && !isLastPage) {
            HorizontalPagerIndicator(
                pagerState = pagerState,
                modifier = Modifier.paddingEdges(bottom = SpacerSize.M),
                activeColor = MaterialTheme.colors.onBackground,
                inactiveColor = MaterialTheme.colors.onPrimary
            )
        }
    }
}
