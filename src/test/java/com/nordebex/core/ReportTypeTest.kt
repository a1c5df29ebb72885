/*
 * Checks that ReportSchema is looked up by a full GUID string. It also checks that
 * ReportType.resolve maps a schema page type to a report type and its id prefix, and falls back to
 * the given default when the page type is null.
 */
package com.nordebex.core

import app.schema.PageTypeEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ReportTypeTest {

    @Test
    fun schemaComesFromItsWholeGuid() {
        assertEquals(ReportSchema.VoicesDashboard, ReportSchema.fromGuid("2ecaba6c-1408-4c2e-94eb-02ac27feea09"))
        assertEquals(ReportSchema.EnhancedAnonymityReport, ReportSchema.fromGuid("720595c1-82f0-4238-9cf7-a25ce59e39a6"))
        // The same GUID missing its last character gives null, so the whole string must match, not
        // a prefix.
        assertNull(ReportSchema.fromGuid("720595c1-82f0-4238-9cf7-a25ce59e39a"))
    }

    @Test
    fun pageTypeGivesReportTypeAndItsPrefix() {
        assertEquals("dashboard-", ReportType.resolve(PageTypeEnum.DASHBOARD).prefix)
        assertEquals("standard-report-", ReportType.resolve(PageTypeEnum.SYSTEM_REPORT).prefix)
        // A custom report page type resolves to NonExperience rather than to a prefixed type.
        assertEquals(ReportType.NonExperience, ReportType.resolve(PageTypeEnum.CUSTOM_REPORT))
        assertEquals(ReportType.Local, ReportType.resolve(null, ReportType.Local))
        assertEquals("", ReportType.Local.prefix)
    }
}
