package app.bridge

import android.content.Context
import com.nordebex.views.TermsOfUseConfig
import com.nordebex.views.TermsShowMode
import org.json.JSONObject

// The terms of use the login screen shows: the dialog's mode and texts and the terms page, both
// shipped in the app's assets (terms_of_use.json, terms_of_use.html).

fun Context.readTermsConfig(): TermsOfUseConfig {
    val json = JSONObject(assets.open("terms_of_use.json").bufferedReader().use { it.readText() })
    return TermsOfUseConfig(
        TermsShowMode.valueOf(json.getString("mode")),
        json.getString("title"),
        json.getString("acceptLabel"),
        json.getString("declineLabel"),
        json.getString("rejectTitle"),
        json.getString("rejectDialog"),
    )
}

/** The terms page, or null when the app ships none. */
fun Context.readTermsHtml(): String? =
    runCatching { assets.open("terms_of_use.html").bufferedReader().use { it.readText() } }.getOrNull()
