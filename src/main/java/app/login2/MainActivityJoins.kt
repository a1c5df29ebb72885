package app.login2

import android.content.Intent

// The activity's names for the sign-in link it is started with and for any other link.

/** Keeps the identity provider's URL for the sign-in screen to open. */
fun setIdpUrl(idpUrl: String) = startIdpLogin(idpUrl)

fun Intent?.handleIntent() = handleIntent(this)
