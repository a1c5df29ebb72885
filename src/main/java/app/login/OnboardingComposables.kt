/*
 * Provides composable lambdas for onboarding: four action-button labels and three feature pages.
 * Each carries a fixed string with an fr: prefix as its accessibility description. Button text is
 * resolved with stringResource during composition. Pages instead pass unresolved StringResource
 * values for showFeatureItem to read.
 */
package app.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import app.auth.StringResource
import com.zalbetia.mobile.vf.R
import com.nordebex.views.TypographyStyle

/**
 * Onboarding composables (buttons, feature pages).
 */
object OnboardingComposables {
    /**
     * skip and notNow hand their description to showText. begin and notifyMe set it themselves,
     * along with a test tag. All four use ActionM typography.
     */
    val skipButtonContent: @Composable RowScope.() -> Unit = {
        showText(
            style = TypographyStyle.ActionM,
            text = stringResource(R.string.skip),
            contentDescription = "fr:button:skip"
        )
    }

    val notNowButtonContent: @Composable RowScope.() -> Unit = {
        showText(
            style = TypographyStyle.ActionM,
            text = stringResource(R.string.not_now),
            contentDescription = "fr:button:notNow"
        )
    }

    /**
     * The test tag and the semantics description use the same string, so a test can find the
     * button by either.
     */
    val beginButtonContent: @Composable RowScope.() -> Unit = {
        StyledText(
            text = stringResource(R.string.begin),
            typography = TypographyStyle.ActionM,
            modifier = Modifier.testTag("fr:button:begin").semantics {
                // Set inside the semantics block, so the description joins this text's
                // accessibility node.
                contentDescription = "fr:button:begin"
            }
        )
    }

    val notifyMeButtonContent: @Composable RowScope.() -> Unit = {
        StyledText(
            text = stringResource(R.string.notify_me),
            typography = TypographyStyle.ActionM,
            modifier = Modifier.testTag("fr:button:notifyMe").semantics {
                // Same pattern as begin: the tag and the description match.
                contentDescription = "fr:button:notifyMe"
            }
        )
    }

    /**
     * Each page pairs the title and text resources of the same number. image is a literal
     * integer rather than an R reference, so it holds only while the generated resource ids stay
     * the same.
     */
    val onboardingPage1Content: @Composable () -> Unit = {
        showFeatureItem(
            title = StringResource(R.string.onboarding_1_title),
            text = StringResource(R.string.onboarding_1_text),
            image = 2131231347,
            contentDescription = "fr:Role-based Dashboards."
        )
    }

    /**
     * Page 2 follows page 1's layout. Only the resources, the image id and the description change.
     */
    val onboardingPage2Content: @Composable () -> Unit = {
        showFeatureItem(
            title = StringResource(R.string.onboarding_2_title),
            text = StringResource(R.string.onboarding_2_text),
            image = 2131231349,
            contentDescription = "fr:Feedback Stream."
        )
    }

    /**
     * As on the other pages, the description is a fixed English phrase after the fr: prefix and
     * does not depend on the title resource.
     */
    val onboardingPage3Content: @Composable () -> Unit = {
        showFeatureItem(
            title = StringResource(R.string.onboarding_3_title),
            text = StringResource(R.string.onboarding_3_text),
            image = 2131231346,
            contentDescription = "fr:Close the Loop."
        )
    }
}
