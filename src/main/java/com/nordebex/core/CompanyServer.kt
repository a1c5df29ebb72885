package com.nordebex.core

import app.auth.ExpressServerDiscoveryInput

/**
 * Representa información de configuración para una empresa
 *
 * @param companyIdentifier id de la compañía
 * @param serverUrls URLs de los servidores de la empresa
 * @param loggingEnabled flag que expone si el SDK debe registrar logs
 */
enum class CompanyServer(val companyIdentifier: String, vararg serverUrls: String, loggingEnabled: Boolean = false) {
    /**
     * An entry with no URL passes an empty serverUrls array into its config.
     */
    Zurich("zurich"),
    ZurichCom("zurich.com", "https://server-a.example"),
    ZurichEu("zurich.eu", "https://server-b.example"),
    Ice("ice", "https://server-c.example"),
    Innogy("innogy"),
    Grouptrucks("volvotrucks", "https://server-d.example"),
    Benefitsgov("benefitsgov", "https://server-e.example"),
    Faa("faa", "https://server-e.example"),
    Hhs("hhs", "https://server-e.example"),
    Noa("noa", "https://server-e.example"),
    Nps("nps", "https://server-e.example"),
    Usda("usda", "https://server-e.example"),
    Usgs("usgs", "https://server-e.example"),
    Ibmusgov("ibmusgov", "https://server-f.example"),
    Usasurveyex("usasurveyex", "https://server-g.example"),
    Usps("usps", "https://server-h.example"),
    Va("va", "https://server-i.example"),
    Testfedw1("testfedw1", "https://server-j.example"),
    Test2fedw1("test2fedw1", "https://server-k.example");

    /**
     * This is built once per entry when the enum loads. No entry passes loggingEnabled, so call
     * logging is always off.
     */
    val config = ExpressServerDiscoveryInput(
        companyIdentifier = companyIdentifier,
        urls = arrayOf(*serverUrls),
        loggingEnabled = loggingEnabled,
        false
    )

    companion object {
        // Each companyIdentifier must stay unique, because associateBy keeps only the last entry
        // for a duplicate key.
        private val byIdentifier = values().associateBy(CompanyServer::companyIdentifier)

        // The lookup is exact and case-sensitive; an unknown identifier returns null.
        fun fromIdentifier(companyIdentifier: String) = byIdentifier[companyIdentifier]
    }
}
