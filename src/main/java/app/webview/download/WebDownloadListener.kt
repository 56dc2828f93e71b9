/*
 * Handles WebView download requests by choosing one of three paths: URLs holding inline base64
 * data go to DownloadWebView.saveImageWithToStorage, blob: URLs run a page script that hands image
 * data back through a JavaScript bridge object named Android, and every other URL is queued with
 * the system DownloadManager. The MIME type, image extension, user agent and content disposition
 * are stored on the shared DownloadWebView before branching, so they are already in place when
 * either in-app save path runs.
 */
package app.webview.download

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.Toast
import com.dev.core.common.webview.DownloadWebView
import com.dev.core.utils.e

class WebDownloadListener(
    private val downloadWebView: DownloadWebView,
    private val webView: WebView,
) : DownloadListener {
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimeType: String?,
        contentLength: Long,
    ) {
        Log.i("DownloadWebView", "Download url $url")
        // Handle image/anything download
        // Without a MIME type, fall back to the one embedded in a data: URL
        downloadWebView.imageMimeType =
            mimeType!!.takeIf { it.isNotEmpty() }
                ?: url!!
                    .takeIf { it.startsWith("data:") && it.contains(";base64,") }
                    ?.substring(5, url.indexOf(";base64,"))
        downloadWebView.imageExtension =
            DownloadWebView.getImageExtension(downloadWebView.imageMimeType)
        downloadWebView.userAgent = userAgent!!
        downloadWebView.contentDisposition = contentDisposition!!
        downloadWebView.mimeType = mimeType
        if (url!!.contains(";base64,")) {
            // Only the payload after the marker is passed on, so "data:image/png;base64,AAAA"
            // yields "AAAA".
            val base64ImageData = url.substringAfter("base64,")
            downloadWebView.saveImageWithToStorage(base64ImageData)
        }
        // Handle base64 url blob download
        else if (url.startsWith("blob:")) {
            // DownloadManager cannot fetch a blob URL, so the page scans every img itself:
            // data:image sources send only the text after the comma, while other sources are sent
            // whole only when the img id contains 'qr' or the page has exactly one image.
            webView.evaluateJavascript(
                "var images = document.querySelectorAll('img');\n" +
                    "images.forEach(function(img) {\n" +
                    "var data = img.src;\n" +
                    "if (data.startsWith('data:image/')) {\n" +
                    "const base64Data = data.split(',')[1];\n" +
                    "Android.onBlobDownloaded(base64Data);\n" +
                    "} else if (img.id.includes('qr') || images.length === 1) {\n" +
                    "Android.onBlobDownloaded(data)\n" +
                    "}\n" +
                    "});",
                null,
            )
        } else {
            val activity = downloadWebView.mActivity
            try {
                requireNotNull(activity) { "Activity is null" }
                val request = DownloadManager.Request(Uri.parse(url))
                request.setMimeType(mimeType)
                // Reuses the WebView's session cookies so the server sees the same session; an
                // empty header value is sent when there are none.
                val cookies =
                    CookieManager.getInstance().getCookie(url)
                        ?: ""
                request.addRequestHeader("cookie", cookies)
                request.addRequestHeader(
                    "User-Agent",
                    userAgent,
                )
                request.setDescription("Downloading File...")
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType))
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // From Android Q the file goes to the app's own external Pictures folder; older
                // versions write to the shared public Pictures folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    request.setDestinationInExternalFilesDir(
                        activity,
                        Environment.DIRECTORY_PICTURES,
                        URLUtil.guessFileName(url, contentDisposition, mimeType),
                    )
                } else {
                    @Suppress("DEPRECATION")
                    request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_PICTURES,
                        URLUtil.guessFileName(url, contentDisposition, mimeType),
                    )
                }
                val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                dm.enqueue(request)
                Toast
                    .makeText(activity.applicationContext, "Đang tải File!", Toast.LENGTH_LONG)
                    .show()
            } catch (ex: Exception) {
                Toast
                    .makeText(activity.applicationContext, "Có lỗi tải File!", Toast.LENGTH_SHORT)
                    .show()
                e("DownloadError", "Download failed: ${ex.message}")
            }
        }
    }
}
