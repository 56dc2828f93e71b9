/*
 * Robolectric tests for page downloads, calling the WebView's download listener directly and
 * reading where each file lands. Base64 from data URLs or from the blob bridge goes into the
 * MediaStore image table. Each row is checked, and its written bytes are caught in memory. Other
 * URLs become DownloadManager requests, read back from the shadow. assertGalleryRow must wrap a
 * single save, because it predicts that save's row id.
 */
package app.webview.download

import android.app.DownloadManager
import android.content.ContentUris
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class WebDownloadTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var a: MainActivity
    /**
     * A getter, so each use reads the current shadow of the system DownloadManager.
     */
    private val dm get() = shadowOf(app.getSystemService(DownloadManager::class.java))
    /**
     * One fixed payload for every save, so each gallery row can be compared with it byte for byte;
     * b64 is its standard Base64 text.
     */
    private val bytes = byteArrayOf(-119, 80, 78, 71, 1, 2, 3)
    private val b64 = Base64.getEncoder().encodeToString(bytes)

    @After
    fun tearDown() = RouteKit.tearDown()

    private fun listener() = shadowOf(a.webView).downloadListener

    private val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    /**
     * Sorted by _id so moveToLast reaches the newest row; the projection order fixes the column
     * indexes 0 to 3 read below.
     */
    private fun rows() = a.downloadWebView.mActivity.contentResolver.query(images, arrayOf(MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.RELATIVE_PATH),
        null, null, "_id")!!

    // Runs a save, then checks the toast and the new gallery row (name, type, folder, bytes).
    private fun assertGalleryRow(mime: String, ext: String, save: () -> Unit) {
        val cr = a.downloadWebView.mActivity.contentResolver
        // The next row id is the last id plus one, or 1 on an empty table. For example, rows 1 to
        // 3 give 4, and that URI gets the capture stream.
        val id = rows().use { if (it.moveToLast()) it.getLong(0) + 1 else 1 }
        // FakeMediaProvider's file access needs --add-opens, so the row's bytes are caught at openOutputStream.
        val out = ByteArrayOutputStream()
        shadowOf(cr).registerOutputStream(ContentUris.withAppendedId(images, id), out)
        save()
        assertEquals(app.getString(R.string.smg_success_image), ShadowToast.getTextOfLatestToast())
        rows().use { c ->
            assertTrue(c.moveToLast())
            assertEquals(id, c.getLong(0))
            assertTrue(c.getString(1), c.getString(1).startsWith(app.getString(R.string.app_name) + "_") &&
                c.getString(1).endsWith(ext))
            assertEquals(mime, c.getString(2))
            // trimEnd lets the folder match with or without a trailing slash.
            assertEquals("Pictures/" + app.getString(R.string.app_name), c.getString(3).trimEnd('/'))
        }
        assertArrayEquals(bytes, out.toByteArray())
    }

    /**
     * Requests are indexed from 0, so requestCount - 1 is the newest one.
     */
    private fun lastDownload() = shadowOf(dm.getRequest(dm.requestCount - 1L))

    // Job 9: a base64 image goes to the gallery, another file to DownloadManager.
    @Test
    fun pageDownloadsGoToGalleryAndDownloadManager() {
        a = RouteKit.launch()
        assertGalleryRow("image/png", ".png") { listener().onDownloadStart("data:image/png;base64,$b64", "ua", "", "", 0) }

        val url = SITE + "files/r?id=7"
        // The title must come from the Content-Disposition file name, and the page's user agent
        // must travel as a request header.
        listener().onDownloadStart(url, "page-ua", "attachment; filename=report.pdf", "application/pdf", 10)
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
        a = RouteKit.launch()
        // A given MIME type wins over the URL's, so webp data is saved as image/jpeg with .jpg.
        // With an empty type, the next line's URL gives gif.
        assertGalleryRow("image/jpeg", ".jpg") { listener().onDownloadStart("data:image/webp;base64,$b64", "ua", "", "image/jpeg", 0) }
        assertGalleryRow("image/gif", ".gif") { listener().onDownloadStart("data:image/gif;base64,$b64", "ua", "", "", 0) }
        val count = rows().use { it.count }

        listener().onDownloadStart("blob:${SITE}a1b2", "ua", "", "image/png", 0)
        val js = shadowOf(a.webView).lastEvaluatedJavascript
        // A blob URL only makes the page run script that passes the image data to the Android
        // bridge; nothing is saved or queued at this point.
        assertTrue(js, js.contains("document.querySelectorAll('img')") && js.contains("Android.onBlobDownloaded("))
        assertEquals(count, rows().use { it.count })
        assertEquals(0, dm.requestCount)

        val bridge = shadowOf(a.webView).getJavascriptInterface("Android") as DownloadWebView.WebAppInterface
        assertGalleryRow("image/png", ".png") { bridge.onBlobDownloaded(b64) }
        // A bridge value that is a URL rather than base64 goes to DownloadManager instead of the
        // gallery.
        bridge.onBlobDownloaded("https://m.site.test/qr.png")
        assertEquals(1, dm.requestCount)
        assertEquals("https://m.site.test/qr.png", lastDownload().uri.toString())
    }
}
