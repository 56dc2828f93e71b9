package app.webview.download

import android.app.DownloadManager
import android.net.Uri
import android.provider.MediaStore
import com.dev.core.common.webview.DownloadWebView
import com.ixreren.vb68.R
import com.ixreren.vb68.presentation.MainActivity
import com.ixreren.vb68.presentation.RouteKit
import com.ixreren.vb68.presentation.RouteKit.SITE
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class WebDownloadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cr get() = shadowOf(app.contentResolver)
    private val dm get() = shadowOf(app.getSystemService(DownloadManager::class.java))
    private val bytes = byteArrayOf(-119, 80, 78, 71, 1, 2, 3)
    private val b64 = Base64.getEncoder().encodeToString(bytes)

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun listener(a: MainActivity) = shadowOf(a.webView).downloadListener

    // Checks the last gallery row (name/type/folder) and, when given, the bytes written to it.
    private fun assertGalleryRow(mime: String, ext: String, out: ByteArrayOutputStream? = null) {
        val row = cr.insertStatements.last()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.uri)
        assertEquals(mime, row.contentValues.getAsString(MediaStore.Images.Media.MIME_TYPE))
        val name = row.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME)
        assertTrue(name, name.startsWith(app.getString(R.string.app_name) + "_") && name.endsWith(ext))
        assertEquals("Pictures/" + app.getString(R.string.app_name),
            row.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        out?.let { assertArrayEquals(bytes, it.toByteArray()) }
        assertEquals(app.getString(R.string.smg_success_image), ShadowToast.getTextOfLatestToast())
    }

    private fun lastDownload() = shadowOf(dm.getRequest(dm.requestCount.toLong()))

    // Job 9: a base64 image goes to the gallery, another file to DownloadManager.
    @Test
    fun pageDownloadsGoToGalleryAndDownloadManager() {
        val a = RouteKit.launch()
        val out = ByteArrayOutputStream()
        cr.setNextDatabaseIdForInserts(40)
        cr.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/41"), out)
        listener(a).onDownloadStart("data:image/png;base64,$b64", "ua", "", "", 0)
        assertGalleryRow("image/png", ".png", out)

        val url = SITE + "files/r?id=7"
        listener(a).onDownloadStart(url, "page-ua", "attachment; filename=report.pdf", "application/pdf", 10)
        assertEquals(1, dm.requestCount)
        val r = lastDownload()
        assertEquals(url, r.uri.toString())
        assertEquals("report.pdf", r.title)
        assertEquals("application/pdf", r.mimeType)
        assertTrue(r.requestHeaders.any { it.first == "User-Agent" && it.second == "page-ua" })
        assertTrue(r.destination.path!!.endsWith("Pictures/report.pdf"))
        assertEquals("Đang tải File!", ShadowToast.getTextOfLatestToast())
    }

    // Rule: data-URL type (given or from the URL) and the blob branch through the `Android` bridge.
    @Test
    fun dataUrlTypeAndBlobBridge() {
        val a = RouteKit.launch()
        listener(a).onDownloadStart("data:image/webp;base64,$b64", "ua", "", "image/jpeg", 0)
        assertGalleryRow("image/jpeg", ".jpg")
        listener(a).onDownloadStart("data:image/gif;base64,$b64", "ua", "", "", 0)
        assertGalleryRow("image/gif", ".gif")
        val rows = cr.insertStatements.size

        listener(a).onDownloadStart("blob:${SITE}a1b2", "ua", "", "image/png", 0)
        val js = shadowOf(a.webView).lastEvaluatedJavascript
        assertTrue(js, js.contains("document.querySelectorAll('img')") && js.contains("Android.onBlobDownloaded("))
        assertEquals(rows, cr.insertStatements.size)
        assertEquals(0, dm.requestCount)

        val bridge = shadowOf(a.webView).getJavascriptInterface("Android") as DownloadWebView.WebAppInterface
        bridge.onBlobDownloaded(b64)
        assertGalleryRow("image/png", ".png")
        bridge.onBlobDownloaded("https://m.site.test/qr.png")
        assertEquals(1, dm.requestCount)
        assertEquals("https://m.site.test/qr.png", lastDownload().uri.toString())
    }
}
