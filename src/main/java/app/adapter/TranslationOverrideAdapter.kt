package app.adapter

import app.graphql.operations.StaticTranslationsQuery

/** Node used for custom static overrides */
object TranslationOverrideAdapter: h4.b_2<StaticTranslationsQuery.StaticTranslationOverride> {
  /**
   * Branch numbers in b follow this order: 0 is "id" and 1 is "message". Reorder the branches
   * together with the list.
   */
  private val fieldNames = listOf("id", "message")

  override fun b(reader: l4.f_2, customScalarAdapters: h4.y_2): StaticTranslationsQuery.StaticTranslationOverride {
    var id: String? = null
    var message: String? = null

    loop@ while (true) {
      when (reader.W0(fieldNames)) {
        0 -> id = h4.d_2.i.b(reader, customScalarAdapters)
        1 -> message = h4.d_2.i.b(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    // Either value may stay null when its field is absent. Nothing here requires them to be
    // present.
    return StaticTranslationsQuery.StaticTranslationOverride(
        id = id,
        message = message
    )
  }

  override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: StaticTranslationsQuery.StaticTranslationOverride) {
    writer.i1("id")
    h4.d_2.i.a(writer, customScalarAdapters, value.id)

    writer.i1("message")
    h4.d_2.i.a(writer, customScalarAdapters, value.message)
  }
}
