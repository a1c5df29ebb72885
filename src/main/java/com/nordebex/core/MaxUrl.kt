package com.nordebex.core

import app.bridge.stripQuotes
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Representa URLs utilizadas por BA para navegar otras secciones de la plataforma.
 *
 * @param original url de BA como tal.
 * @param pageId pageId del contenido a renderisar.
 * @param reportId reportId del contenido a renderisar.
 * @param roleId role que se usara para renderizar el contenido.
 * @param staticPage contenido estatico.
 * @param unknownQueryParameters contiene los parametros de la URL sin fi/f.
 * @param mobileHybrid indica si el contenido soporta la navegación hbirida.
 */
data class MaxUrl(
    val original: HttpUrl,
    val pageId: String?,
    val reportId: String?,
    val roleId: String?,
    val mobileHybrid: Boolean,
    /**
     * Contiene información de controles (como Selects, Multiples, filtros, etc y sus valores en la URL.
     */
    val controlSelections: Map<String, String>?,
    /**
     * Referencia a una página vía una pagina predefinida.
     */
    val staticPage: NotificationPage?,
    /**
     * Otros parametros de la URL que no estan asociados a fi y f.
     */
    val unknownQueryParameters: Map<String, String>?,

    /**
     * Identifica una URL con el formato estandar de encuestas Classic.
     */
    val classicResponseForm: Boolean,

    /**
     * Identifica una URL con el formato estandar de encuestas MAX.
     */
    val maxResponseForm: Boolean,

    /**
     * El id de una response identificada por la URL.
     */
    val responseId: String?,
) {

    /**
     * Pairs keep URL order and duplicates. A parameter with no value maps to an empty string, so
     * ?a&b=1 gives (a, "") and (b, 1).
     */
    fun getQueryParameters() = (0 until original.querySize).map { idx ->
        original.queryParameterName(idx) to (original.queryParameterValue(idx) ?: "")
    }

    override fun toString(): String =
        "MAXURL(original=$original, pageId=$pageId, reportId=$reportId, roleId=$roleId, mobileHybrid=$mobileHybrid" +
            ", controlSelections=$controlSelections, staticPage=$staticPage, unknownQueryParameters=$unknownQueryParameters" +
            ", classicResponseForm=$classicResponseForm, maxResponseForm=$maxResponseForm, responseId=$responseId)"

    companion object {
        /**
         * This strips a leading f. or fi. from control names, so fi.region becomes region.
         */
        private val fiParamPattern = Regex("^f[i]?\\.", RegexOption.IGNORE_CASE)

        /**
         * Parsea una URL de BA.
         *
         * @param url URL a analizar.
         * @return datos encontrados en la URL.
         */
        fun parse(url: String): MaxUrl? = url.toHttpUrlOrNull()?.let { httpUrl ->
            var pageId: String? = null
            var pathPage: NotificationPage? = null
            // The path is percent-encoded, so the substring checks below see the encoded text.
            val path = httpUrl.encodedPath
            val roleId = httpUrl.queryParameter("roleId")
            // v.id wins over surveyid, and both win over the surveyid nested inside classicUrl.
            val surveyId = httpUrl.queryParameter("v.id")
                ?: httpUrl.queryParameter("surveyid")
            // Only a value equal to true, ignoring case, counts; a missing or other value gives
            // false.
            val mobileHybrid = httpUrl.queryParameter("mobileHybrid").toBoolean()

            // A classicUrl with any value except false counts, so classicUrl= with an empty value
            // makes this true.
            val isOldResponseFlow = path.contains("respInvForm.do")
                    || httpUrl.queryParameter("classicUrl").let { it != null && !it.equals("false", ignoreCase = true) }
            // This is a plain substring match, so any path containing response sets it.
            val isResponseFlow = path.contains("response")
            // classicUrl must parse as an absolute http or https URL; otherwise it yields no id.
            val id = surveyId ?: httpUrl.queryParameter("classicUrl")
                ?.toHttpUrlOrNull()
                ?.queryParameter("surveyid")

            // A reportId query parameter takes precedence and skips path inspection, so pageId and
            // the path page stay null.
            var reportId: String? = null
            
            httpUrl.queryParameter("reportId")?.let {
                reportId = it
            } ?: run {
                // pathSegments is never empty, so last() cannot throw. A trailing slash makes the
                // last segment empty.
                httpUrl.pathSegments.let { segments ->
                    val last = segments.last().stripQuotes()

                    // Order matters: reports beats static, which beats pages. Each branch rejects
                    // its bare keyword as the last segment.
                    if ("reports" in segments && last != "reports") {
                        reportId = last
                    } else if ("static" in segments && last != "static") {
                        // This matches the path, so notificationCenter matches and
                        // NotificationCenter does not.
                        pathPage = NotificationPage.values().find { it.path == last }
                    } else if ("pages" in segments && last != "pages" && last != "customer") {
                        pageId = last
                    }
                }
            }

            // For a repeated name, the last value wins in both maps.
            val query = mutableMapOf<String, String>()
            val fi = mutableMapOf<String, String>()

            repeat(httpUrl.querySize) { i ->
                val name = httpUrl.queryParameterName(i)
                val value = httpUrl.queryParameterValue(i) ?: ""

                // This prefix check is case-sensitive, so FI.x stays in query even though the
                // pattern ignores case.
                if (name.startsWith("fi.") || name.startsWith("f.")) {
                    fi[name.replace(fiParamPattern, "")] = value
                } else {
                    query[name] = value
                }
            }
            
            // A topic-builder path overrides any static page taken from the segments.
            val staticPage = if (path.contains("topic-builder")) {
                NotificationPage.NotificationCenter
            } else pathPage

            MaxUrl(
                original = httpUrl,
                pageId = pageId,
                reportId = reportId,
                roleId = roleId,
                mobileHybrid = mobileHybrid,
                controlSelections = fi,
                staticPage = staticPage,
                unknownQueryParameters = query,
                classicResponseForm = isOldResponseFlow,
                maxResponseForm = isResponseFlow,
                responseId = id,
            )
        }
    }

    enum class NotificationPage(val path: kotlin.String) {
        NotificationCenter("notificationCenter"),
        NotificationSettings("notificationSettings"),
        NotificationSubscriptions("notificationSubscriptions"),
    }

}
