package util

import android.content.res.Configuration

fun isLandscape(configuration: Configuration): Boolean = app.bridge.isLandscape(configuration)
