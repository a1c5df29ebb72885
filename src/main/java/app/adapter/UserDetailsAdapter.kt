/*
 * Converts the user object nested in MeQuery's me between JSON and MeQuery.User, the largest of
 * this query's adapters. It reads eight fields by their position in RESPONSE_NAMES. Strings are
 * decoded here, while primaryRole goes to PrimaryRoleAdapter and company to CompanyAdapter. toJson
 * writes the same keys in list order with the matching adapter for each, so required and optional
 * fields are treated alike in both directions.
 */
package app.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import app.graphql.operations.MeQuery

internal object UserDetailsAdapter : Adapter<MeQuery.User> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MeQuery.User {
        var id: String? = null
        var firstname: String? = null
        var lastname: String? = null
        var username: String? = null
        var email: String? = null
        var primaryRoleId: String? = null
        var primaryRole: MeQuery.PrimaryRole? = null
        var company: MeQuery.Company? = null

        loop@ while (true) {
            // Indexes 0 to 7 follow RESPONSE_NAMES exactly; for example, the key "email" gets
            // index 4 and lands in email. Adding a field means extending the list and the branches
            // together.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> firstname = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                2 -> lastname = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                3 -> username = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                4 -> email = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                // primaryRoleId is read as a required string, while the primaryRole object beside
                // it may be null, so the id can be present while the role object is absent.
                5 -> primaryRoleId = StringAdapter.fromJson(reader, customScalarAdapters)
                // nullable() lets primaryRole be JSON null, but company below has no such wrapper
                // and must be an object.
                6 -> primaryRole = PrimaryRoleAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                7 -> company = CompanyAdapter.obj().fromJson(reader, customScalarAdapters)
                else -> break@loop
            }
        }

        // id, primaryRoleId and company are required, and !! throws NullPointerException if any of
        // them is missing. The four name and email strings and primaryRole default to null.
        return MeQuery.User(
            id = id!!,
            firstname = firstname,
            lastname = lastname,
            username = username,
            email = email,
            primaryRoleId = primaryRoleId!!,
            primaryRole = primaryRole,
            company = company!!,
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MeQuery.User) {
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)
        writer.name("firstname")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.firstname)
        writer.name("lastname")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.lastname)
        writer.name("username")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.username)
        writer.name("email")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.email)
        writer.name("primaryRoleId")
        StringAdapter.toJson(writer, customScalarAdapters, value.primaryRoleId)
        writer.name("primaryRole")
        // Writing uses the same nullable wrapper, so a null primaryRole becomes JSON null rather
        // than being skipped.
        PrimaryRoleAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.primaryRole)
        writer.name("company")
        CompanyAdapter.obj().toJson(writer, customScalarAdapters, value.company)
    }

    private val RESPONSE_NAMES = listOf("id", "firstname", "lastname", "username", "email", "primaryRoleId", "primaryRole", "company")
}
