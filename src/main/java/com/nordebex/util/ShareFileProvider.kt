/*
 * FileProvider subclass with no added behaviour, giving the app its own provider class.
 */
package com.nordebex.util

import androidx.core.content.FileProvider

@Suppress("EmptyClassBlock")
class ShareFileProvider : FileProvider()
