package com.nordebex.views

/** When the terms of use are shown before sign-in. */
@Suppress("EnumEntryName")
enum class TermsShowMode { never, once, always }

/** The terms dialog's texts and mode, read with the terms page from the app's assets. */
data class TermsOfUseConfig(
    val mode: TermsShowMode,
    val title: String,
    val acceptLabel: String,
    val declineLabel: String,
    val rejectTitle: String,
    val rejectDialog: String,
)
