/*
 * Checks that CompanyServer.fromIdentifier maps a known company identifier to a config with that
 * identifier, its server URLs and the forced-login flag. The lookup is case-sensitive and gives
 * null for unknown identifiers.
 */
package com.nordebex.core

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class CompanyServerTest {

    @Test
    fun knownCompanyGivesItsDiscoveryInput() {
        val config = CompanyServer.fromIdentifier("volvotrucks")!!.config
        assertEquals("volvotrucks", config.companyIdentifier)
        assertArrayEquals(arrayOf("https://server-d.example"), config.urls)
        assertFalse(config.isForcedLogin)
        // A known company can still have an empty URL list.
        assertEquals(0, CompanyServer.fromIdentifier("zurich")!!.config.urls.size)
    }

    @Test
    fun lookupIsExact() {
        assertNull(CompanyServer.fromIdentifier("VolvoTrucks"))
        assertNull(CompanyServer.fromIdentifier("unknown"))
    }
}
