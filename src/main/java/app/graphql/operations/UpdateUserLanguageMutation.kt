/*
 * Declares a GraphQL mutation that sets the user's language from a locale string and reads back
 * only an id. LocaleInputAdapter writes the locale variable, the document is sent under the name
 * UpdateUserLanguage, and UpdateUserLanguageDataAdapter parses the reply into Data.
 */
package app.graphql.operations

import app.adapter.LocaleInputAdapter
import app.adapter.UpdateUserLanguageDataAdapter
import app.graphql.UpdateUserLanguageMutation as UpdateUserLanguageSelections
import app.graphql.scalar.MutationType
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

/**
 * locale fills the document's ID! variable, so it is kept as a plain String.
 */
data class UpdateUserLanguageMutation(val locale: String) :
    Mutation<UpdateUserLanguageMutation.Data> {
    override fun adapter(): Adapter<Data> = UpdateUserLanguageDataAdapter.obj()

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters
    ) {
        LocaleInputAdapter.toJson(writer, customScalarAdapters, this)
    }

    override fun rootField(): CompiledField =
        CompiledField.Builder("data", MutationType.type)
            .selections(UpdateUserLanguageSelections.selections)
            .build()

    /**
     * The alias updateUserLanguage renames the UpdateUserLanguage field in the response, so the
     * response key matches the Data property updateUserLanguage.
     */
    override fun document(): String =
        "mutation UpdateUserLanguage(\$locale: ID!) { updateUserLanguage: UpdateUserLanguage(locale: \$locale) { id } }"

    override fun id(): String = "490413708c944c9b07abd368f565ca060e05a6dec1e40910a350ee774192c761"

    override fun name(): String = "UpdateUserLanguage"

    data class Data(
        val updateUserLanguage: UpdateUserLanguage?
    ) : Mutation.Data

    data class UpdateUserLanguage(val id: String)

    companion object
}
