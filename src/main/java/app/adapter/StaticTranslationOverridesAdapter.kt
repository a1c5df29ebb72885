package app.adapter

import app.graphql.operations.StaticTranslationsQuery

/** Nodes used for custom static translations */
object StaticTranslationOverridesAdapter: h4.b_2<StaticTranslationsQuery.StaticTranslationsData> {
  /**
   * Positions in this list are the branch numbers in b: index 0 is "staticTranslationOverrides".
   * Add new names at the end or renumber the branches.
   */
  private val fieldNames = listOf("staticTranslationOverrides")

  override fun b(reader: l4.f_2, customScalarAdapters: h4.y_2): StaticTranslationsQuery.StaticTranslationsData {
    var staticTranslationOverrides: List<StaticTranslationsQuery.StaticTranslationOverride?>? = null
    loop@ while (true) {
      when (reader.W0(fieldNames)) {
        0 -> staticTranslationOverrides = h4.d_2.b(h4.d_2.a(h4.d_2.b(h4.d_2.d<StaticTranslationsQuery.StaticTranslationOverride>(TranslationOverrideAdapter)))).b(reader, customScalarAdapters)
        else -> break@loop
      }
    }
    // If the field never appears, the list stays null. A missing field is not treated as an error
    // here.
    return StaticTranslationsQuery.StaticTranslationsData(
        staticTranslationOverrides2 = staticTranslationOverrides
    )
  }

  override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: StaticTranslationsQuery.StaticTranslationsData) {
    writer.i1("staticTranslationOverrides")
    // Uses the same adapter chain as b. Change both together so that written and read shapes
    // match.
    h4.d_2.b(h4.d_2.a(h4.d_2.b(h4.d_2.d<StaticTranslationsQuery.StaticTranslationOverride>(TranslationOverrideAdapter)))).a(writer, customScalarAdapters, value.staticTranslationOverrides2)
  }
}
