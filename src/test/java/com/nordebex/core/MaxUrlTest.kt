/*
 * Checks how MaxUrl.parse splits a link into page or report id, role, hybrid flag, filter
 * selections, leftover query parameters, static notification page, and response-form kind and id.
 * Strings it does not handle give null.
 */
package com.nordebex.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MaxUrlTest {

    @Test
    fun parseReadsPageRoleAndFilterSelections() {
        // Keys prefixed fi. and f. both become control selections with the prefix stripped, and
        // the uppercase TRUE still reads as a true mobileHybrid.
        val url = MaxUrl.parse("https://acme.example/app/pages/p42?roleId=r7&fi.region=north&f.year=2024&tab=x&mobileHybrid=TRUE")!!
        assertEquals("p42", url.pageId)
        assertNull(url.reportId)
        assertEquals("r7", url.roleId)
        assertTrue(url.mobileHybrid)
        assertEquals(mapOf("region" to "north", "year" to "2024"), url.controlSelections)
        // Filter keys are taken out of unknownQueryParameters, but roleId and mobileHybrid stay
        // there even though they are also read into their own fields.
        assertEquals(mapOf("roleId" to "r7", "tab" to "x", "mobileHybrid" to "TRUE"), url.unknownQueryParameters)
        assertNull(url.staticPage)
    }

    @Test
    fun reportIdComesFromQueryBeforePathAndFromReportsSegment() {
        // A reportId query parameter wins over the pages path: the page id is then null, not p1.
        val fromQuery = MaxUrl.parse("https://acme.example/app/pages/p1?reportId=q9")!!
        assertEquals("q9", fromQuery.reportId)
        assertNull(fromQuery.pageId)
        // The segment after reports is percent-decoded and its surrounding quotes are dropped, so
        // %22r5%22 gives r5.
        assertEquals("r5", MaxUrl.parse("https://acme.example/reports/%22r5%22")!!.reportId)
        // the bare keyword is no id
        assertNull(MaxUrl.parse("https://acme.example/app/reports")!!.reportId)
    }

    @Test
    fun staticPagesAndResponseForms() {
        assertEquals(MaxUrl.NotificationPage.NotificationSettings,
            MaxUrl.parse("https://acme.example/static/notificationSettings")!!.staticPage)
        assertEquals(MaxUrl.NotificationPage.NotificationCenter,
            MaxUrl.parse("https://acme.example/topic-builder/x")!!.staticPage)

        // classicUrl holds a percent-encoded link, and that inner link's surveyid value becomes
        // the response id, here 77.
        val classic = MaxUrl.parse("https://acme.example/x?classicUrl=https%3A%2F%2Fold.example%2Fa%3Fsurveyid%3D77")!!
        assertTrue(classic.classicResponseForm)
        assertFalse(classic.maxResponseForm)
        assertEquals("77", classic.responseId)

        // A response/form path is a MAX form whose id comes from v.id (5); the surveyid value (6)
        // is not used for this kind.
        val max = MaxUrl.parse("https://acme.example/response/form?v.id=5&surveyid=6")!!
        assertTrue(max.maxResponseForm)
        assertFalse(max.classicResponseForm)
        assertEquals("5", max.responseId)
    }

    @Test
    fun unknownLinkGivesNull() {
        assertNull(MaxUrl.parse("not a link"))
        // A well-formed but unhandled mailto link also gives null, not only unparseable text.
        assertNull(MaxUrl.parse("mailto:someone@acme.example"))
    }
}
