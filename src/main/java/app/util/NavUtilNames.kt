package app.util

import androidx.compose.runtime.Composable
import app.logging.ScreenName

/** The link-argument codec under the name the modal route reads it by. */
typealias CoreStringSession = app.bridge.StringCodec
