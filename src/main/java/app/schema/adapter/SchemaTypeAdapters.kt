/*
 * Converts the two schema enums to and from their raw JSON strings, reading through fromRawValue
 * and writing getValue().
 */
package app.schema.adapter

import app.schema.ApplicationTypeEnum
import app.schema.PageTypeEnum
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ApplicationTypeEnumAdapter : Adapter<ApplicationTypeEnum> {
    /**
     * A null result from nextString throws at the !! assertion instead of yielding a constant.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): ApplicationTypeEnum =
        ApplicationTypeEnum.fromRawValue(reader.nextString()!!)

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: ApplicationTypeEnum) {
        writer.value(value.getValue())
    }
}

object PageTypeEnumAdapter : Adapter<PageTypeEnum> {
    /**
     * Same reading path as the application type, with the same failure on a null string.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): PageTypeEnum =
        PageTypeEnum.fromRawValue(reader.nextString()!!)

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: PageTypeEnum) {
        writer.value(value.getValue())
    }
}
