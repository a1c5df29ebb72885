/*
 * Stand-in for the reporting backend's two GraphQL endpoints (not rebuilt here): the Comp service at
 * /api-comp/reporting-mobile/graphql (also /web-app-api/reporting-mobile/graphql) and the Query API
 * at /api-comp/reporting-mobile/query, which apollo.support.ApolloManager's clients call. It answers
 * each operation the app sends, by its operationName, from the state below and the request's
 * variables: registered devices, the user's language, translations, mobile-app settings,
 * applications with their tabs and pages, messages. Requests without an accepted bearer token get
 * HTTP 401. GraphQL errors come back with HTTP 200, as a GraphQL server sends them. Files that the
 * web pages link to (attachments, dashboard exports) are served from [files] under /downloads/.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class BackendServer(private val acceptsToken: (String) -> Boolean) {

    class Device(val id: String, var token: String, val platform: String?, val label: String?)
    class Language(val id: String, val name: String, val locale: String)
    class MobileApp(var pinTouchId: String, var revalidationTimeout: Int?, var notificationsEnabled: Boolean?, var badgeCount: Int? = null)
    class Page(val id: String, val name: String, val type: String, val reportId: String, val schemaId: String?, val typename: String = "ExperienceProgramPage")
    class Tab(val id: String, val name: String, val icon: String?, val pages: List<Page>)
    class Application(val id: String, val name: String, val typename: String, val tabs: List<Tab>, val roles: Map<String, String> = emptyMap())
    class ApplicationType(val type: String, val name: String, val iconTag: String, val applications: List<Application>)
    class Message(val id: String, var seen: Boolean)
    /** A request as it came in: the path, the operation and the headers (names in lower case). */
    class Received(val path: String, val operationName: String?, val headers: Map<String, String>)

    val received = CopyOnWriteArrayList<Received>()
    val devices = mutableListOf<Device>()
    var userId = "u1"
    val languages = mutableListOf(Language("1", "English", "en-US"), Language("2", "Deutsch", "de-DE"))
    var userLanguageId = "1"
    /** Per language id: translation key to message. */
    val translations = mutableMapOf("1" to mutableMapOf("home.title" to "Home"), "2" to mutableMapOf("home.title" to "Startseite"))
    val mobileApps = mutableMapOf("mm3" to MobileApp("OPTIONAL", 3600, true))
    val featureFlags = mutableMapOf<String, Any>("enableFalkorWebApiGateway" to false)
    val mobileConfig = mutableMapOf("isMM3Enabled" to true, "isVoices2Enabled" to false, "isSSOEnabled" to false,
        "isMobileHybridEnabled" to true, "isExternalLinksDisabled" to false, "isTextSelectionEnabled" to true)
    val userActions = mutableListOf("VIEW_REPORTS")
    val actionPlanActions = mutableListOf("VIEW_ACTION_PLANS")
    val roles = mutableMapOf("r1" to "Manager", "r2" to "Analyst")
    var primaryRoleId = "r1"
    val applicationTypes = mutableListOf(
        ApplicationType("EXPERIENCE_PROGRAMS", "Experience", "xp", listOf(
            Application("a1", "Customer Experience", "NavigationableApplication", listOf(
                Tab("t1", "Overview", "home", listOf(Page("p1", "Dashboard", "DASHBOARD", "rep1", "s1"))),
                Tab("t2", "Details", null, listOf(Page("p2", "Report", "SYSTEM_REPORT", "rep2", null))),
            ), mapOf("r1" to "Manager"))))
    )
    /** Program id to program type. */
    val programs = mutableMapOf("pr1" to "AD_HOC")
    val messages = mutableListOf(Message("m1", false), Message("m2", true))
    val userActivities = mutableListOf<JSONObject>()
    /** False stands for an older backend whose ExperienceProgramPage has no schemaId field. */
    var schemaIdSupported = true

    private val compOperations = setOf("ActionPlan", "AppDataGQL", "CreateNotifierRegistration", "UpdateNotifierRegistration",
        "DeleteNotifierRegistration", "FeatureFlags", "Language", "Me", "MemberCapabilities", "MobileConfig",
        "ReportUserActivity", "StaticTranslations", "UpdateMobileApp", "UpdateUserLanguage")
    private val queryOperations = setOf("getApplications", "getApplicationsWithoutSchemaId", "UserMessages")

    /** Adds both endpoints to [server]; other contexts (sign-in, discovery) can share it. */
    fun register(server: HttpServer) {
        server.createContext("/api-comp/reporting-mobile/graphql") { serve(it, compOperations) }
        server.createContext("/web-app-api/reporting-mobile/graphql") { serve(it, compOperations) }
        server.createContext("/api-comp/reporting-mobile/query") { serve(it, queryOperations) }
        server.createContext("/downloads/") { download(it) }
    }

    /** The files under /downloads/, by name (the path's last segment). */
    val files = mutableMapOf<String, ByteArray>()

    private fun download(exchange: HttpExchange) = synchronized(this) {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val name = exchange.requestURI.path.substringAfterLast('/')
        val bytes = files[name]
        when {
            token == null || !acceptsToken(token) -> exchange.reply(401, errors("Unauthorized"))
            bytes == null -> exchange.reply(404, errors("No file $name"))
            else -> {
                exchange.responseHeaders.add("Content-Disposition", "attachment; filename=\"$name\"")
                exchange.responseHeaders.add("Content-Type", "application/octet-stream")
                val head = exchange.requestMethod == "HEAD"
                exchange.sendResponseHeaders(200, if (head) -1 else bytes.size.toLong())
                exchange.responseBody.use { if (!head) it.write(bytes) }
            }
        }
    }

    /** Starts a server on loopback at [port] (0: any free port) with both endpoints. */
    fun start(port: Int = 0): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).also { register(it); it.start() }

    private fun serve(exchange: HttpExchange, operations: Set<String>) = synchronized(this) {
        val body = runCatching { JSONObject(exchange.requestBody.reader().readText()) }.getOrNull()
        val name = body?.optString("operationName")
        received.add(Received(exchange.requestURI.path, name,
            exchange.requestHeaders.entries.associate { (key, values) -> key.lowercase() to values.first() }))
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        when {
            token == null || !acceptsToken(token) -> exchange.reply(401, errors("Unauthorized"))
            exchange.requestMethod != "POST" || body == null -> exchange.reply(400, errors("Expected a JSON POST"))
            // When the body has no operationName, name is null and never in operations, so the
            // reply is an unknown-operation error. A GraphQL server would instead run the
            // document's only operation when it holds just one.
            name !in operations -> exchange.reply(200, errors("Unknown operation $name on ${exchange.requestURI.path}"))
            else -> exchange.reply(200, runCatching { answer(name!!, body) }.getOrElse { errors(it.message ?: "$it") })
        }
    }

    /**
     * Picks the answer by operationName alone: each branch builds a fixed set of fields whatever
     * the query selects. The query text is searched only for declared string defaults and the word
     * schemaId. A GraphQL server returns exactly the fields the selection set asks for.
     */
    private fun answer(name: String, body: JSONObject): JSONObject {
        val query = body.optString("query")
        // The regex below fills in only defaults written as a double-quoted string. A GraphQL
        // server applies a declared default of any type, such as a number, boolean, enum or list.
        val variables = body.optJSONObject("variables") ?: JSONObject()
        // Defaults that the document declares, e.g. ($applicationId: String! = "Mobile").
        Regex("""\$(\w+):\s*[\w!\[\]]+\s*=\s*"([^"]*)"""").findAll(query).forEach { match ->
            if (!variables.has(match.groupValues[1])) variables.put(match.groupValues[1], match.groupValues[2])
        }
        val data = JSONObject()
        when (name) {
            "ActionPlan" -> data.put("me", JSONObject().put("id", userId).put("actionPlanActions", JSONArray(actionPlanActions)))
            "AppDataGQL" -> data.put("mobileApp", mobileApps[variables.getString("appId")]?.let {
                JSONObject().put("pinTouchId", it.pinTouchId).put("revalidationTimeout", it.revalidationTimeout ?: JSONObject.NULL)
            } ?: JSONObject.NULL)
            "CreateNotifierRegistration" -> {
                val input = variables.getJSONObject("device")
                val device = devices.firstOrNull { it.token == input.getString("token") }
                    ?: Device("device-${devices.size + 1}", input.getString("token"),
                        input.optString("platform").ifEmpty { null }, input.optString("label").ifEmpty { null }).also { devices.add(it) }
                data.put("createMobileDevice", device.json())
            }
            "UpdateNotifierRegistration" -> {
                val input = variables.getJSONObject("device")
                val device = deviceFor(input.getString("oldToken"))
                    ?: throw IllegalArgumentException("No device with that token")
                device.token = input.getString("newToken")
                data.put("updateMobileDevice", device.json())
            }
            "DeleteNotifierRegistration" -> data.put("removeMobileDevice", devices.remove(deviceFor(variables.getString("deviceId"))))
            "FeatureFlags" -> data.put("mobileFeatureFlags", JSONObject(featureFlags.toMap()))
            "Language" -> data.put("me", JSONObject().put("id", userId).put("language", userLanguageId))
                .put("languages", JSONArray(languages.map { JSONObject().put("name", it.name).put("id", it.id).put("locale", it.locale) }))
            "Me" -> data.put("me", JSONObject().put("id", userId).put("impersonator", JSONObject.NULL)
                .put("user", JSONObject().put("id", userId).put("firstname", "Alex").put("lastname", "Doe").put("username", "alex")
                    .put("email", "alex@example.com").put("primaryRoleId", primaryRoleId)
                    .put("primaryRole", roles[primaryRoleId]?.let { JSONObject().put("id", primaryRoleId).put("name", it) } ?: JSONObject.NULL)
                    .put("company", JSONObject().put("name", "Example").put("urlName", "example")))
                .put("switchableRoles", JSONArray(roles.map { (id, role) -> JSONObject().put("id", id).put("name", role) })))
            "MemberCapabilities" -> data.put("me", JSONObject().put("userActions", JSONArray(userActions)))
            "MobileConfig" -> data.put("mobileConfig", JSONObject(mobileConfig.toMap()).put("__typename", "MobileConfig"))
            "ReportUserActivity" -> {
                userActivities.add(variables)
                data.put("reportUserActivity", JSONObject().put("count", userActivities.size))
            }
            "StaticTranslations" -> data.put("staticTranslationOverrides", JSONArray(
                translations[variables.getString("languageId")].orEmpty().map { (key, text) -> JSONObject().put("id", key).put("message", text) }))
            "UpdateMobileApp" -> {
                val app = mobileApps[variables.getString("appId")] ?: throw IllegalArgumentException("Unknown app")
                val input = variables.getJSONObject("mobileApp")
                if (input.has("badgeCount")) app.badgeCount = input.optInt("badgeCount")
                if (input.has("notificationsEnabled")) app.notificationsEnabled = input.getBoolean("notificationsEnabled")
                data.put("updateMobileApp", JSONObject().put("id", variables.getString("appId"))
                    .put("notificationsEnabled", app.notificationsEnabled ?: JSONObject.NULL))
            }
            "UpdateUserLanguage" -> {
                userLanguageId = languages.firstOrNull { it.id == variables.getString("locale") }?.id
                    ?: throw IllegalArgumentException("Unknown language")
                data.put("updateUserLanguage", JSONObject().put("id", userId))
            }
            "UserMessages" -> data.put("userMessagesUnseenCount", messages.count { !it.seen })
            else -> {
                if ("schemaId" in query && !schemaIdSupported) {
                    throw IllegalArgumentException("Field 'schemaId' in type 'ExperienceProgramPage' is undefined")
                }
                applications(data, variables.optJSONArray("programs"), "schemaId" in query)
            }
        }
        return JSONObject().put("data", data)
    }

    private fun applications(data: JSONObject, programTypes: JSONArray?, withSchemaId: Boolean) {
        val nodes = applicationTypes.map { type ->
            JSONObject().put("applicationType", type.type).put("name", type.name).put("iconTag", type.iconTag)
                .put("applications", JSONArray(type.applications.map { app ->
                    JSONObject().put("__typename", app.typename).put("id", app.id).put("name", app.name).put("uuid", "uuid-${app.id}")
                        .put("switchableRoles", JSONArray(app.roles.map { (id, role) -> JSONObject().put("id", id).put("name", role) }))
                        .apply {
                            if (app.typename in setOf("NavigationableApplication", "EmployeeProgramApplication")) {
                                put("navigation", JSONObject().put("nodes", JSONArray(app.tabs.map { it.json(withSchemaId) })))
                            }
                        }
                }))
                .put("__typename", "ApplicationTypeContainer")
        }
        val types = programTypes?.let { array -> (0 until array.length()).map { array.getString(it) } }
        data.put("applicationTypes", JSONObject().put("nodes", JSONArray(nodes))
            .put("pageInfo", JSONObject().put("endCursor", applicationTypes.lastOrNull()?.type ?: JSONObject.NULL)
                .put("hasNextPage", false).put("__typename", "PageInfo"))
            .put("totalCount", nodes.size).put("__typename", "ApplicationTypeConnection"))
            .put("rootApplication", JSONObject().put("id", "root").put("name", "Reporting").put("uuid", "uuid-root").put("__typename", "Application"))
            .put("programs", JSONObject().put("totalCount", programs.values.count { types == null || it in types }))
    }

    private fun Tab.json(withSchemaId: Boolean) = JSONObject().put("id", id).put("name", name).put("icon", icon ?: JSONObject.NULL)
        .put("pages", JSONObject().put("nodes", JSONArray(pages.map { page ->
            JSONObject().put("__typename", page.typename).put("id", page.id).put("name", page.name).apply {
                if (page.typename != "ExperienceProgramPage") return@apply
                put("type", page.type).put("reportId", page.reportId)
                if (withSchemaId) put("schemaId", page.schemaId ?: JSONObject.NULL)
            }
        })))

    /** A device by its id, its token, or the registration id that the tokens sent after its creation carry (provider;;id;;token;;bundle). */
    private fun deviceFor(key: String) = devices.firstOrNull { it.id == key || it.token == key || it.id == key.split(";;").getOrNull(1) }

    private fun Device.json() = JSONObject().put("id", id).put("token", token).put("platform", platform ?: JSONObject.NULL)

    private fun errors(message: String) = JSONObject().put("data", JSONObject.NULL)
        .put("errors", JSONArray().put(JSONObject().put("message", message)))

    private fun HttpExchange.reply(status: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}
