/*
 * Holds an API endpoint string paired with a company identifier.
 */
package app.auth

data class CompanyInfo(
	val apiEndpoint: String,
	val companyId: String
)
