package network

import i4.d_2
import okhttp3.Headers
import okhttp3.OkHttpClient

fun g4.b_2.a_2.addClientInterceptors(okHttpClient: OkHttpClient): g4.b_2.a_2 {
    o(w4.a_2(okHttpClient))
    r(x4.a_2(okHttpClient))
    return this
}

fun List<d_2>.toHeaders(): Headers {
    val builder = Headers.Builder()
    // Builder.add appends rather than replaces, so duplicate names are all kept; an empty list
    // gives empty headers.
    forEach { builder.add(it.a(), it.b()) }
    return builder.build()
}
