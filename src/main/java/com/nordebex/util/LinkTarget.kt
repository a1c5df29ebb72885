/*
 * Links the app can open, each pairing a URL with a string-resource title and a tag string.
 */
package com.nordebex.util

import androidx.annotation.StringRes
import com.zalbetia.mobile.vf.R

enum class LinkTarget(val url: String, @StringRes val titleRes: Int, val tag: String) {
    Help("https://mobilesupport.vendor.example/s/", R.string.help_title, "help-button"),
    Privacy("https://www.vendor.example/privacy-policy", R.string.privacy, "privacy-button");
}
