/*
 * Registers a modal navigation route that turns an encoded link argument into a web view of a
 * server page. The route composable decodes the argument and reads the selected application, then
 * hands both to ModalScreen. ModalScreen parses the link as a MaxUrl and asks resolveUrl for the
 * final address. resolveUrl picks a server path and query from the link's ids. buildUrl appends
 * that path and query to the session's landing URL.
 */
package app.login

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.auth.ObservableSession
import app.auth.GroupApplication
import app.auth.ConstantLocalizableString
import app.auth.Session
import app.auth.SessionStateSource
import app.auth.UserFlows
import app.auth.UserSession
import app.auth.WebViewStateProvider
import app.bridge.decodeWithKey
import com.nordebex.core.MaxUrl
import okhttp3.HttpUrl

fun NavGraphBuilder.registerModalRoute(
    navController: NavController,
    session: ObservableSession,
    user: UserSession,
    applicationGroupCollection: SessionStateSource,
    mobileConfig: WebViewStateProvider,
    debugSettings: UserFlows,
) {
    composable(
        route = "modal/{url}",
        arguments = listOf(navArgument("url") { type = NavType.StringType }),
    ) { backStackEntry ->
        val encoded = backStackEntry.arguments?.getString("url")?.let {
            it.decodeWithKey(8)
        } ?: return@composable
        // The selected application is read as state during composition, so the screen redraws when
        // it changes; without one, nothing is shown.
        val account = applicationGroupCollection.observeSelectedApplication().asState().value ?: return@composable
        ModalScreen(navController, account, session, user, applicationGroupCollection, encoded, mobileConfig, debugSettings)
    }
}

@Composable
fun ModalScreen(
    navController: NavController,
    application: GroupApplication,
    session: ObservableSession,
    user: UserSession,
    applicationGroupCollection: SessionStateSource,
    link: String,
    mobileConfig: WebViewStateProvider,
    debugSettings: UserFlows,
) {
    TitledScreen(ConstantLocalizableString.EMPTY) {
        // A link that MaxUrl cannot parse leaves the titled screen with no content.
        val maxUrl = MaxUrl.parse(link) ?: return@TitledScreen
        // This may be null (no matching id, or no landing URL); the web view then receives a null
        // address.
        val modalUrl = resolveUrl(application, session, user, maxUrl)

        MAXWebViewContent(
            "modal",
            modalUrl?.toString(),
            session,
            user,
            applicationGroupCollection,
            mobileConfig,
            debugSettings,
            navController,
        )
    }
}

fun resolveUrl(application: GroupApplication, session: Session, user: UserSession, url: MaxUrl): HttpUrl? {
    val filtered = url.getQueryParameters()
    val pageId = url.pageId
    val reportId = url.reportId
    val responseId = url.responseId
    // An explicit role in the link takes priority over the user's current role.
    val roleId = url.roleId ?: user.currentRole.id

    // Ids are checked in order, so a link carrying both pageId=5 and reportId=9 builds "pages/5"
    // and ignores the report. A link with none of the three ids resolves to null.
    return when {
        pageId != null -> {
            buildUrl(application, session, "pages/$pageId", roleId, filtered.toMap())
        }
        reportId != null -> {
            // toMap keeps the last value for a repeated key, so the appended reportId replaces any
            // reportId already in the link's query.
            buildUrl(application, session, "pages", roleId, filtered.asSequence().plus("reportId" to reportId).toMap())
        }
        responseId != null -> {
            // Unlike the other cases, the link's own query parameters are dropped here.
            buildUrl(application, session, "views/response", roleId, mapOf("v.id" to responseId, "applicationId" to application.id))
        }
        else -> null
    }
}

fun buildUrl(
    application: GroupApplication,
    session: Session,
    path: String,
    roleId: String,
    query: Map<String, String>,
): HttpUrl? {
    // Returns null when the session has no express server or discovery result. Parameters are
    // appended in this order, with hideNav last; a query entry also named hideNav would yield two
    // values.
    val builder = session.expressServer?.discoveryResult?.buildLandingUrl()?.apply {
        addPathSegments(path)
        addMobileQueryParams(application, roleId)
        for ((k, v) in query) {
            addQueryParameter(k, v)
        }
        addQueryParameter("hideNav", "true")
    } ?: return null

    return builder.build()
}
