package app.bridge

import android.util.Base64

/**
 * Base64 of the bytes; flags are those of android.util.Base64 (0 = DEFAULT, 8 = URL_SAFE).
 * decode(flags) reverses encode(flags).
 */
fun ByteArray.encode(flags: Int = Base64.DEFAULT): ByteArray = Base64.encode(this, flags)

fun ByteArray.decode(flags: Int = Base64.DEFAULT): ByteArray = Base64.decode(this, flags)
