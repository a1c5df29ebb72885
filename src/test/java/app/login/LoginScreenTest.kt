/*
 * Drives LoginView through a real DefaultSession. A company id is typed into the field tagged
 * Company and Next is tapped, then CompanyHosts completes the browser step until the session
 * reaches LoginState.LoggedOut. Each test ends by checking the validation company id the session
 * stored. Before each test the company hosts' browser is installed and the holders are pushed on
 * the main dispatcher. After each test the session scope is cancelled and the saved
 * uncaught-exception handler is restored. The second test also expects an unknown company to show
 * an error, and startIdpLogin to sign in with the id it is handed.
 */
package app.login

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import android.view.ViewGroup
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import apollo.support.ApolloManager
import app.auth.CompanyHosts
import app.auth.DefaultSession
import app.auth.LoginState
import app.login2.startIdpLogin
import app.theme.AppTheme
import host.pushHolders
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Issue 7 job 2: the login screen, through the session's sign-in (LoggedOut is this code's signed-in state). */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The SupervisorJob keeps one failing child from cancelling the session's other work until
     * stop cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Captured when the test instance is built, so a handler set during a test does not carry over
     * to the next.
     */
    private val before = Thread.getDefaultUncaughtExceptionHandler()

    @Before
    fun start() {
        // The company hosts' trust store is set first, as the client reads it when built.
        CompanyHosts.installBrowser()
        pushHolders(CoroutineScope(Dispatchers.Main), display = true)
    }

    @After
    fun stop() {
        scope.cancel()
        Thread.setDefaultUncaughtExceptionHandler(before)
    }

    /**
     * Sets the Company field's text through its SetText semantics action, as typed input would,
     * then runs a frame; it searches only the activity's own content view, not popup windows.
     */
    private fun WindowsHost.type(text: String) {
        fun SemanticsNode.walk(): List<SemanticsNode> = listOf(this) + children.flatMap { it.walk() }
        // Child 0 of the content view is the host's ComposeView, and that view's child 0 is the
        // Compose root cast to RootForTest.
        val root = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView).getChildAt(0) as RootForTest
        root.semanticsOwner.unmergedRootSemanticsNode.walk().first { it.config.getOrNull(SemanticsProperties.TestTag) == "Company" }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    @Test
    fun nextSignsInWithTheCompanyThroughDiscoveryAndTheSignInPage() {
        CompanyHosts.serve("acme.api.zalbetia.eu")
        val session = DefaultSession(app, scope, ApolloManager())
        val host = WindowsHost { AppTheme { LoginView(session) } }
        host.waitUntil { "Use username" in host.texts() }
        host.type("acme")
        host.click("Next")
        // The condition handed over is what ends the browser step; the assertion after it checks
        // which company the session kept.
        CompanyHosts.completeBrowserStep { session.status == LoginState.LoggedOut }
        assertEquals("acme", session.localCredentials.validationCompanyId)
    }

    @Test
    fun termsShowFirstUnknownCompanyFailsAndTheIdpLinkSignsIn() {
        val session = DefaultSession(app, scope, ApolloManager())
        // The terms' page is read before their config here: the terms show once the config comes.
        val first = WindowsHost { AppTheme { CompositionLocalProvider(LocalContext provides ConfigReadLast(LocalContext.current)) { LoginView(session) } } }
        // Waiting for both the terms text and Accept shows the config still arrived despite the
        // delayed asset read.
        first.waitUntil { "Terms of Use" in first.texts() && "Accept" in first.texts() }
        first.type("nosuchcompany")
        first.click("Next")
        first.waitUntil { "Invalid company ID" in first.texts() }
        // Cancelling this window's recomposer leaves only the second window's composition running
        // on the same session.
        first.close()

        CompanyHosts.serve("acme.api.zalbetia.eu")
        // The same session is reused, so this screen starts from whatever state the failed attempt
        // left.
        val second = WindowsHost { AppTheme { LoginView(session) } }
        second.waitUntil { "Use username" in second.texts() }
        // The link vfmobile://idp?anyid=acme hands "acme" to the screen, which signs in with it.
        startIdpLogin("acme")
        CompanyHosts.completeBrowserStep { session.status == LoginState.LoggedOut }
        assertEquals("acme", session.localCredentials.validationCompanyId)
    }
}

/** A context whose terms config is read well after the terms page. */
private class ConfigReadLast(base: Context) : ContextWrapper(base) {
    override fun getAssets(): AssetManager {
        // Only asset reads made beneath a method named readTermsConfig are held back, by 500 ms;
        // every other asset read returns at once.
        if (Thread.currentThread().stackTrace.any { it.methodName == "readTermsConfig" }) Thread.sleep(500)
        return super.getAssets()
    }
}
