package app.adapter

import app.graphql.operations.StaticTranslationsQuery

/** Writes the languageId variable of the static translations query; reading is not supported. */
object LanguageInputAdapter : h4.b_2<StaticTranslationsQuery> {
  override fun b(reader: l4.f_2, customScalarAdapters: h4.y_2): StaticTranslationsQuery {
    // Always throws. This object only writes variables and is never used to parse a response.
    throw IllegalStateException("Input type used in output position")
  }

  override fun a(writer: l4.g_2, customScalarAdapters: h4.y_2, value: StaticTranslationsQuery) {
    writer.i1("languageId")
    // "languageId" is the only name written. No other property of the query is sent.
    h4.d_2.a.a(writer, customScalarAdapters, value.languageId)
  }
}
