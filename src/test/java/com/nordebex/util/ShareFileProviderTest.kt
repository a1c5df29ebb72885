/*
 * Checks that the share FileProvider authority serves files under the app's files directory. A
 * downloaded attachment gets a content URI under the files root, and reading that URI returns the
 * file's contents.
 */
package com.nordebex.util

import androidx.core.content.FileProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShareFileProviderTest {
    @Test
    fun servesADownloadedFile() {
        val app = RuntimeEnvironment.getApplication()
        // The parent directories are created before writing, because the provider can only open a
        // file that exists.
        val file = File(app.filesDir, "data/downloads/attachments/report.pdf").apply { parentFile!!.mkdirs(); writeText("pdf") }

        val uri = FileProvider.getUriForFile(app, "com.zalbetia.mobile.vf.shareFileProvider", file)

        // The URI path is the provider's root name, files, followed by the path relative to
        // filesDir.
        assertEquals("content://com.zalbetia.mobile.vf.shareFileProvider/files/data/downloads/attachments/report.pdf", uri.toString())
        assertEquals("pdf", app.contentResolver.openInputStream(uri)!!.reader().readText())
    }
}
