/*
 * Runs ApolloManager's two clients against a local BackendServer over HTTP under Robolectric. The
 * tests check each operation's endpoint, headers and parsed data, token refresh with retry,
 * failures when the base URL or token is missing, what the setters change, and the encrypted disk
 * cache. setUp gives each test a new server and manager, and backend.received records every
 * request so that tests can assert on paths, headers and counts. tearDown stops the server.
 */
package apollo.support

import app.auth.AESCipherResultParser
import app.auth.FileContainer
import app.auth.LogoutScope
import com.apollographql.apollo3.cache.normalized.api.CacheHeaders
import com.apollographql.apollo3.cache.normalized.api.CacheKey
import com.nordebex.core.AESCipherKey
import java.util.concurrent.Executor
import host.pushHolders
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Assert.assertNotSame
import app.applications.GetApplicationsQuery
import app.applications.GetApplicationsWithoutSchemaIdQuery
import app.applications.UserMessagesQuery
import app.graphql.operations.ActionPlanQuery
import app.graphql.operations.AppDataQuery
import app.graphql.operations.CreateNotifierRegistrationMutation
import app.graphql.operations.DeleteNotifierRegistrationMutation
import app.graphql.operations.FeatureFlagsQuery
import app.graphql.operations.LanguageQuery
import app.graphql.operations.MeQuery
import app.graphql.operations.MemberCapabilitiesQuery
import app.graphql.operations.MobileConfigQuery
import app.graphql.operations.ReportUserActivityMutation
import app.graphql.operations.StaticTranslationsQuery
import app.graphql.operations.UpdateMobileAppMutation
import app.graphql.operations.UpdateNotifierRegistrationMutation
import app.graphql.operations.UpdateUserLanguageMutation
import app.graphql.scalar.ActionPlanAction
import app.graphql.scalar.MobileAppInput
import app.graphql.scalar.MobileDeviceNewInput
import app.graphql.scalar.MobileDeviceUpdateInput
import app.graphql.scalar.MobilePlatform
import app.graphql.scalar.PinTouchId
import app.schema.PageTypeEnum
import backend.BackendServer
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApolloManagerTest {
    private val tokens = setOf("fresh")
    /**
     * The server accepts only bearer tokens in the tokens set, so "stale" is refused while "fresh"
     * passes.
     */
    private val backend = BackendServer { it in tokens }
    private lateinit var http: HttpServer
    private lateinit var manager: ApolloManager

    @Before
    fun setUp() {
        // The executor drops every task it is given, so coroutines launched on this scope never
        // run.
        pushHolders(CoroutineScope(Executor { }.asCoroutineDispatcher()))
        http = backend.start()
        manager = ApolloManager()
        // Points the manager at the loopback server's ephemeral port; operation paths are added
        // after the trailing slash.
        manager.setBaseUrl("http://127.0.0.1:${http.address.port}/".toHttpUrl())
        // By default the refresh action returns "fresh" whether or not a refresh is forced, so
        // requests pass on the first try.
        manager.setRefreshTokenAction { "fresh" }
    }

    @After
    fun tearDown() = http.stop(0)

    @Suppress("UNCHECKED_CAST")
    private suspend fun ApolloClient.run(operation: Operation<*>): Operation.Data = when (operation) {
        is Query<*> -> query(operation as Query<Query.Data>).execute().dataAssertNoErrors
        else -> mutation(operation as Mutation<Mutation.Data>).execute().dataAssertNoErrors
    }

    /**
     * Joins the messages of e and its cause chain: "A" caused by "B" gives "A, B", a null message
     * adds an empty entry, and a null e gives "".
     */
    private fun causes(e: Throwable?): String = generateSequence(e) { it.cause }.joinToString { it.message.orEmpty() }

    @Test
    fun eachOperationGoesToItsEndpointAndComesBackParsed() = runBlocking {
        // The two clients must be separate objects, since the loop below tells their endpoints
        // apart by identity.
        assertNotSame(manager.service, manager.queryService)
        val comp = manager.service
        val query = manager.queryService
        val device = MobileDeviceNewInput("tok1", Optional.Present(MobilePlatform.ANDROID), Optional.Absent)
        // Each case pairs a client and an operation with a check on the parsed data. Some checks
        // also read the server's state after a mutation.
        val cases = listOf<Triple<ApolloClient, Operation<*>, (Any) -> Any?>>(
            Triple(comp, ActionPlanQuery(), { (it as ActionPlanQuery.Data).me.actionPlanActions == listOf(ActionPlanAction.VIEW_ACTION_PLANS) }),
            Triple(comp, AppDataQuery("mm3"), { (it as AppDataQuery.Data).mobileApp == AppDataQuery.MobileApp(PinTouchId.OPTIONAL, 3600) }),
            Triple(comp, CreateNotifierRegistrationMutation(device), { (it as CreateNotifierRegistrationMutation.Data).createMobileDevice!!.platform == MobilePlatform.ANDROID }),
            Triple(comp, UpdateNotifierRegistrationMutation(MobileDeviceUpdateInput("tok1", "tok2")), { (it as UpdateNotifierRegistrationMutation.Data).updateMobileDevice!!.token == "tok2" }),
            Triple(comp, DeleteNotifierRegistrationMutation("device-1"), { (it as DeleteNotifierRegistrationMutation.Data).removeMobileDevice == true && backend.devices.isEmpty() }),
            Triple(comp, FeatureFlagsQuery(), { (it as FeatureFlagsQuery.Data).mobileFeatureFlags["enableFalkorWebApiGateway"] == false }),
            Triple(comp, LanguageQuery(), { (it as LanguageQuery.Data).me.language == "1" && it.languages!![1]!!.locale == "de-DE" }),
            Triple(comp, MeQuery(), { (it as MeQuery.Data).me.user.primaryRole!!.name == "Manager" }),
            Triple(comp, MemberCapabilitiesQuery(), { (it as MemberCapabilitiesQuery.Data).me.userActions == listOf("VIEW_REPORTS") }),
            Triple(comp, MobileConfigQuery(), { (it as MobileConfigQuery.Data).mobileConfig!!.isMM3Enabled }),
            Triple(comp, ReportUserActivityMutation(canonicalDetail = "c", detail = "d", platform = "android", tab = "t", type = "view", uuid = "u", version = "1"),
                { (it as ReportUserActivityMutation.Data).reportUserActivity!!["count"] == 1 && backend.userActivities[0]["applicationId"] == "Mobile" }),
            Triple(comp, StaticTranslationsQuery("2"), { (it as StaticTranslationsQuery.Data).staticTranslationOverrides!![0]!!.message == "Startseite" }),
            Triple(comp, UpdateMobileAppMutation("mm3", MobileAppInput(badgeCount = Optional.Present(4))),
                { (it as UpdateMobileAppMutation.Data).updateMobileApp!!.notificationsEnabled == true && backend.mobileApps["mm3"]!!.badgeCount == 4 }),
            Triple(comp, UpdateUserLanguageMutation("2"), { (it as UpdateUserLanguageMutation.Data).updateUserLanguage!!.id == "u1" && backend.userLanguageId == "2" }),
            Triple(query, GetApplicationsQuery(listOf("AD_HOC")), {
                val data = it as GetApplicationsQuery.Data
                val page = data.applicationTypes.nodes[0].applications[0].onINavigationableApplication!!.navigation.nodes[0].pages.nodes[0]
                page.onExperienceProgramPage!!.schemaId == "s1" && data.programs.totalCount == 1
            }),
            Triple(query, GetApplicationsWithoutSchemaIdQuery(listOf("NONE")), {
                val data = it as GetApplicationsWithoutSchemaIdQuery.Data
                val tab = data.applicationTypes.nodes[0].applications[0].onINavigationableApplication!!.navigation.nodes[1]
                tab.pages.nodes[0].onExperienceProgramPage!!.type == PageTypeEnum.SYSTEM_REPORT && data.programs.totalCount == 0
            }),
            Triple(query, UserMessagesQuery(), { (it as UserMessagesQuery.Data).userMessagesUnseenCount == 1 }),
        )
        // The cases run in list order against one server, so a check that reads server state sees
        // the effects of earlier cases.
        for ((client, operation, check) in cases) {
            val data = client.run(operation)
            // The last recorded request is this operation's own, because a "fresh" token is
            // accepted the first time and nothing is retried.
            val request = backend.received.last()
            assertEquals(operation.name(), request.operationName)
            // The service client posts to .../graphql and queryService to .../query, both under
            // /api-comp/reporting-mobile.
            val endpoint = if (client === comp) "/api-comp/reporting-mobile/graphql" else "/api-comp/reporting-mobile/query"
            assertEquals(operation.name(), endpoint, request.path)
            assertEquals("Bearer fresh", request.headers["authorization"])
            // Only the presence of the app-id and request-id headers is checked, not their values.
            assertTrue(request.headers.keys.containsAll(listOf("x-zalbetia-app-id", "x-zalbetia-rpc-request-id")))
            // The operation name in the assertion message shows which case failed.
            assertEquals(operation.name(), true, check(data))
        }
    }

    @Test
    fun unauthorizedForcesATokenRefreshAndARetry() = runBlocking {
        var token = "stale"
        // The action returns "stale" until it is called with forceRefresh true, and "fresh" from
        // then on.
        manager.setRefreshTokenAction { forceRefresh -> if (forceRefresh) token = "fresh"; token }
        assertTrue(manager.service.query(MobileConfigQuery()).execute().dataAssertNoErrors.mobileConfig!!.isMM3Enabled)
        // Exactly two requests are expected: the one refused with "stale", then one retry with the
        // forced "fresh" token.
        assertEquals(listOf("Bearer stale", "Bearer fresh"), backend.received.map { it.headers["authorization"] })
        // A refresh that yields no token ends the operation.
        manager.setRefreshTokenAction { forceRefresh -> if (forceRefresh) null else "stale" }
        val refused = runCatching { manager.service.mutation(UpdateUserLanguageMutation("2")).execute() }
        // The cause chain is used as the assertion message, so a failure shows what was actually
        // thrown.
        assertTrue(causes(refused.exceptionOrNull()), "Failed to force token refresh" in causes(refused.exceptionOrNull()))
        // A collector's own failure comes back to it as it is, with no retry.
        manager.setRefreshTokenAction { "fresh" }
        // Clearing the log makes the count below cover only the collector case.
        backend.received.clear()
        val failed = runCatching { manager.service.query(MeQuery()).toFlow().collect { error("collector failed") } }
        assertEquals("collector failed", failed.exceptionOrNull()?.message)
        // A single request shows that the collector's exception did not trigger a refresh or a
        // retry.
        assertEquals(1, backend.received.size)
    }

    @Test
    fun missingBaseUrlOrTokenFails() = runBlocking {
        // This manager never gets a base URL, so it must fail before sending anything.
        val noBase = runCatching { ApolloManager().apply { setRefreshTokenAction { "fresh" } }.service.query(FeatureFlagsQuery()).execute() }
        assertTrue(causes(noBase.exceptionOrNull()), "Base URL of the endpoint not set" in causes(noBase.exceptionOrNull()))
        // A null token from the refresh action must also stop the operation before a request is
        // made.
        manager.setRefreshTokenAction { null }
        val noToken = runCatching { manager.service.query(FeatureFlagsQuery()).execute() }
        assertTrue(causes(noToken.exceptionOrNull()), "access token could not be found" in causes(noToken.exceptionOrNull()))
        // The empty log shows that neither failing call reached the server.
        assertTrue(backend.received.isEmpty())
    }

    @Test
    fun settersChangeEndpointAndHeaders() = runBlocking {
        // With the web app enabled, the service client's prefix moves to /web-app-api, while
        // queryService stays on /api-comp, as the path list below shows.
        manager.setWebAppEnabled(true)
        manager.setRoleId("r2")
        // A blank override sends no service-version header, while "v2" below is sent as it is.
        manager.setServiceVersionOverride(" ")
        manager.service.query(LanguageQuery()).execute()
        manager.queryService.query(UserMessagesQuery()).execute()
        assertEquals(listOf("/web-app-api/reporting-mobile/graphql", "/api-comp/reporting-mobile/query"), backend.received.map { it.path })
        // Both assertions read the first request, the LanguageQuery sent through the service
        // client.
        assertEquals("r2", backend.received[0].headers["x-zalbetia-active-role-id"])
        assertEquals(null, backend.received[0].headers["x-zalbetia-service-version"])
        manager.setServiceVersionOverride("v2")
        manager.service.query(MeQuery()).execute()
        assertEquals("v2", backend.received.last().headers["x-zalbetia-service-version"])
    }

    @Test
    fun cacheKeepsAnswersOnDiskEncryptedUntilCleared() = runBlocking {
        manager.service.query(MeQuery()).execute()
        manager.service.query(MeQuery()).execute()
        // The second identical MeQuery is answered from the cache, so only one request reaches the
        // server.
        assertEquals(1, backend.received.size)
        val directory = FileContainer.resolveContainer(LogoutScope.Global(true)).createSubdirectory("apollo", true)
        // Only records written with the .apollo.enc suffix are counted.
        val files = directory.listFiles()!!.filter { it.name.endsWith(".apollo.enc") }
        assertTrue(files.isNotEmpty())
        // "Manager" is the role name in MeQuery's answer, so no file may hold it as readable text.
        assertTrue(files.none { "Manager" in it.readText() })
        // A new file cache over the same directory reads the records back.
        val cache = EncryptedFileCacheFactory(directory, AESCipherKey.getKey(), AESCipherResultParser()).create()
        // A fresh cache over the same directory and key finds the root record, whose "me" field
        // refers to the CacheKey "me".
        assertEquals(CacheKey("me"), cache.loadRecord("QUERY_ROOT", CacheHeaders.NONE)!!["me"])
        manager.clearCaches()
        // clearCaches removes every file in the cache directory.
        assertTrue(directory.listFiles()!!.isEmpty())
        manager.service.query(MeQuery()).execute()
        // After clearing, the same query goes to the network again, bringing the request count to
        // two.
        assertEquals(2, backend.received.size)
    }
}
