/*
 * Checks how the Apollo operations write variables and read responses without a server. variables
 * and parseJsonResponse run the operations' adapters directly with CustomScalarAdapters.Empty. The
 * cases cover optional input fields, enum values outside the schema, a missing required field, and
 * fragments that apply only to some __typename values.
 */
package app.graphql

import app.applications.GetApplicationsQuery
import app.graphql.operations.ActionPlanQuery
import app.graphql.operations.AppDataQuery
import app.graphql.operations.CreateNotifierRegistrationMutation
import app.graphql.operations.ReportUserActivityMutation
import app.graphql.operations.UpdateMobileAppMutation
import app.graphql.scalar.MobileAppInput
import app.graphql.scalar.MobileDeviceNewInput
import app.graphql.scalar.MobilePlatform
import app.graphql.scalar.PinTouchId
import app.schema.ApplicationTypeEnum
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.parseJsonResponse
import com.apollographql.apollo3.api.variables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the operations' adapters follow when they write variables and read answers. */
class OperationJsonTest {

    @Test
    fun inputObjectsWriteOnlyPresentOptionals() {
        // Optional.Absent fields are left out of the map, while Present ones are written, enums by
        // their names.
        val create = CreateNotifierRegistrationMutation(MobileDeviceNewInput("t", Optional.Present(MobilePlatform.ANDROID), Optional.Absent))
        assertEquals(mapOf("device" to mapOf("token" to "t", "platform" to "ANDROID")), create.variables(CustomScalarAdapters.Empty).valueMap)
        val update = UpdateMobileAppMutation("mm3", MobileAppInput(notificationsEnabled = Optional.Present(false)))
        assertEquals(mapOf("appId" to "mm3", "mobileApp" to mapOf("notificationsEnabled" to false)), update.variables(CustomScalarAdapters.Empty).valueMap)
        // All seven plain arguments appear as variable keys.
        val report = ReportUserActivityMutation(canonicalDetail = "c", detail = "d", platform = "p", tab = "t", type = "y", uuid = "u", version = "v")
        assertEquals(setOf("canonicalDetail", "detail", "platform", "tab", "type", "uuid", "version"), report.variables(CustomScalarAdapters.Empty).valueMap.keys)
    }

    @Test
    fun unknownEnumValuesAndMissingRequiredFields() {
        // FACE is not a PinTouchId value, so it reads as UNKNOWN__; a null timeout stays null.
        val app = AppDataQuery("mm3").parseJsonResponse("""{"data":{"mobileApp":{"pinTouchId":"FACE","revalidationTimeout":null}}}""")
        assertEquals(AppDataQuery.MobileApp(PinTouchId.UNKNOWN__, null), app.data!!.mobileApp)
        // The empty data object lacks a required field. Parsing fails with a NullPointerException,
        // which runCatching captures for the class check.
        val missing = runCatching { ActionPlanQuery().parseJsonResponse("""{"data":{}}""") }
        assertEquals(NullPointerException::class, missing.exceptionOrNull()!!::class)
    }

    @Test
    fun fragmentsAreReadOnlyForTheirTypes() {
        // The page template is filled by format with a page typename. The application template
        // takes two: the application's typename, then its page's.
        val page = """{"__typename":"%s","id":"p","name":"P","type":"DASHBOARD","reportId":"r","schemaId":null}"""
        val application = """{"__typename":"%s","id":"a","name":"A","uuid":null,"switchableRoles":[],
            "navigation":{"nodes":[{"id":"t","name":"T","icon":null,"pages":{"nodes":[$page]}}]}}"""
        // NEW_KIND is not a known application type. The three applications pair typenames as: both
        // matching, application only, and page only.
        val json = """{"data":{"applicationTypes":{"nodes":[{"applicationType":"NEW_KIND","name":"N","iconTag":"i","applications":[
            ${application.format("NavigationableApplication", "ExperienceProgramPage")},
            ${application.format("NavigationableApplication", "OtherPage")},
            ${application.format("PlainApplication", "ExperienceProgramPage")}],"__typename":"C"}],
            "pageInfo":{"endCursor":null,"hasNextPage":false,"__typename":"PageInfo"},"totalCount":1,"__typename":"T"},
            "rootApplication":{"id":"r","name":"R","uuid":null,"__typename":"A"},"programs":{"totalCount":0}}}"""
        val node = GetApplicationsQuery(null).parseJsonResponse(json).data!!.applicationTypes.nodes[0]
        assertEquals(ApplicationTypeEnum.UNKNOWN__, node.applicationType)
        // Walks each application through the navigable-application fragment down to its first
        // page.
        val pages = node.applications.map { it.onINavigationableApplication?.navigation?.nodes?.get(0)?.pages?.nodes?.get(0) }
        // Only the first application has both typenames, so only its page carries the
        // experience-program fields.
        assertEquals("r", pages[0]!!.onExperienceProgramPage!!.reportId)
        assertNull(pages[1]!!.onExperienceProgramPage)
        // The third application's typename skips the application fragment, so the whole chain
        // yields null.
        assertNull(pages[2])
    }
}
