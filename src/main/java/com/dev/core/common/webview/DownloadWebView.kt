/*
 * Configures a WebView for a hosted web app and routes whatever it downloads to storage. URL
 * downloads go through DownloadManager with the page's cookies and user agent, and a
 * DownloadCompleteReceiver is registered for each download to finish the save. Page script calls
 * the injected Android bridge with either a URL or base64 image data. A URL is downloaded. Base64
 * data is written to the gallery through SaveImage, or, below API 29 when storage permission is
 * refused, to app-private files and opened in a viewer. The mutable fields are read only when a
 * download or save starts, so they must be assigned before then.
 */
package com.dev.core.common.webview

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.core.content.FileProvider
import compat.ReceiverRegistrar
import app.webview.download.WebDownloadListener
import com.dev.core.utils.e
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DownloadWebView(
    val mActivity: Context,
    val appName: String,
    val stringSaveImageFailure: String,
    val stringSaveImageSuccess: String
) {
    /**
     * Type and extension used for base64 saves. While they are unassigned they stay null, and the
     * nulls are passed straight on to the save methods.
     */
    var imageMimeType: String? = null
    var imageExtension: String? = null
    /**
     * Used by downloadFileWithUrl for the request header and file extension; they stay empty
     * strings until assigned.
     */
    var userAgent = ""
    var mimeType = ""
    var contentDisposition = ""
    /**
     * Declared nullable, so saveImageToGallery silently skips the save when it holds null.
     */
    private val saveImage: SaveImage?

    companion object {
        // Parts of a data URI such as data:image/png;base64,AAAA: the text between them names the
        // MIME type, and the text after the separator is the payload.
        const val BASE64_PREFIX = "data:"
        const val BASE64_SEPARATOR = ";base64,"
        // Sent as the user agent when setSettingsWebView is called with isFakeIos true (the
        // default), so pages see an iPhone Safari browser.
        private const val USER_AGENT_STRING =
            "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.0 Mobile/15E148 Safari/604.1"

        // Maps a MIME type to an extension with a leading dot. For example, image/jpeg gives .jpg,
        // while null or an unlisted type such as application/pdf falls back to .png.
        fun getImageExtension(mMimeType: String?): String {
            var extension = ".png"
            if (mMimeType != null) {
                extension = when (mMimeType) {
                    "image/jpeg" -> ".jpg"
                    "image/png" -> ".png"
                    "image/gif" -> ".gif"
                    "image/webp" -> ".webp"
                    "image/bmp" -> ".bmp"
                    else -> extension
                }
            }
            return extension
        }
    }

    init {
        // Created once per instance; appName is also the prefix of every download file name.
        saveImage = SaveImage.init(appName)
        // Device-specific Chrome user agent; the formatted value is not used
        " Mozilla/5.0 (Linux; Android %s; %s) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Mobile Safari/537.36"
            .format(Build.VERSION.RELEASE, Build.MODEL)
    }

    /**
     * Enqueues a DownloadManager request for the url and registers a receiver that finishes the
     * save when that download completes. Any exception, for example from enqueue, is caught and
     * reported with a short toast and a log line rather than thrown.
     */
    fun downloadFile(url: String?, userAgent: String?, mimeType: String?) {
        try {
            // For example, appName Foo with image/jpeg gives Foo_yyyyMMdd_HH_mm_ss.jpg, filled
            // with the current time. Because the name has one-second precision, two downloads
            // started in the same second get the same name.
            val timeStamp =
                SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.getDefault()).format(Date())
            val fileImageName = "${appName}_${timeStamp}${getImageExtension(mimeType)}"
            val request = DownloadManager.Request(Uri.parse(url))
            // Copies the cookies the WebView holds for this URL onto the download request; when
            // none are stored, an empty cookie header is sent.
            val cookies = CookieManager.getInstance().getCookie(url) ?: ""
            request.addRequestHeader("cookie", cookies)
            request.addRequestHeader("User-Agent", userAgent ?: "")
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            val downloadManager =
                mActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // DownloadCompleteReceiver compares this ID against every completion broadcast it
            // receives.
            val downloadId = downloadManager.enqueue(request)
            val onDownloadComplete =
                DownloadCompleteReceiver(downloadId, this, mimeType, fileImageName)
            // From API 26, registration goes through ReceiverRegistrar; older releases use plain
            // registerReceiver with the same filter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                ReceiverRegistrar.register(mActivity, onDownloadComplete, intentFilter)
            } else {
                val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                mActivity.registerReceiver(onDownloadComplete, intentFilter)
            }
            Toast.makeText(mActivity.applicationContext, "Đang tải File!", Toast.LENGTH_LONG).show()
        } catch (ex: Exception) {
            Toast.makeText(
                mActivity.applicationContext, "Có lỗi tải File!", Toast.LENGTH_SHORT
            ).show()
            e("DownloadError", "Download failed: ${ex.message}")
        }
    }

    /**
     * Fallback save into app-private files. It decodes the base64 text into a bitmap, recompresses
     * it at quality 100 (JPEG, WEBP, otherwise PNG) and opens it with ACTION_VIEW through the
     * <package>.fileprovider authority. The fixed file name means each save overwrites the
     * previous one.
     */
    private fun saveBase64Image(base64Data: String, mimeType: String?, fileExtension: String?) {
        try {
            val decodedBytes = Base64.decode(base64Data, Base64.DEFAULT)
            // decodeByteArray returns null for undecodable bytes, so the compress call then throws
            // and the catch shows the failure toast.
            val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            val file = File(mActivity.filesDir, "downloaded_image$fileExtension")
            FileOutputStream(file).use { outputStream ->
                bitmap.compress(when (mimeType) {
                    "image/jpeg" -> Bitmap.CompressFormat.JPEG
                    "image/webp" -> Bitmap.CompressFormat.WEBP
                    else -> Bitmap.CompressFormat.PNG
                }, 100, outputStream)
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(
                FileProvider.getUriForFile(mActivity, "${mActivity.packageName}.fileprovider", file),
                mimeType
            )
            // The read grant lets the viewer open the content URI. NEW_TASK is set because
            // mActivity is typed as a plain Context.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            mActivity.startActivity(intent)
        } catch (ex: Exception) {
            Log.e("SaveImageError", "Error saving base64 image: ${ex.message}")
            Toast.makeText(mActivity.applicationContext, stringSaveImageFailure, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Delegates to SaveImage and shows the success toast from its callback. Only exceptions thrown
     * synchronously by the call reach the catch and its failure toast.
     */
    fun saveImageToGallery(base64Data: String, mimeType: String?, fileExtension: String?) {
        try {
            saveImage?.saveImageToGallery(
                mActivity, base64Data, mimeType, fileExtension, object : SaveImageCallback {
                    override fun onSaveImageSuccess(urlImage: String?) {
                        Toast.makeText(
                            mActivity.applicationContext,
                            stringSaveImageSuccess,
                            Toast.LENGTH_SHORT
                        ).show()
                        e("SaveImageGallery", "onSaveImageSuccess: $urlImage")
                    }
                })
        } catch (e: Exception) {
            Log.e("SaveImageError", "Error saving image to gallery: ${e.message}")
            Toast.makeText(mActivity.applicationContext, stringSaveImageFailure, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Uses the userAgent and mimeType fields as they stand at call time. Below API 29, the
     * download waits until Dexter reports WRITE_EXTERNAL_STORAGE granted, and a denial ends the
     * flow without any message. From API 29 the download starts at once.
     */
    fun downloadFileWithUrl(url: String) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Dexter.withContext(mActivity).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(object : PermissionListener {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            downloadFile(url, userAgent, mimeType)
                        }

                        override fun onPermissionDenied(response: PermissionDeniedResponse) {}
                        override fun onPermissionRationaleShouldBeShown(
                            permission: PermissionRequest,
                            token: PermissionToken
                        ) {
                        }
                    }).check()
            } else {
                downloadFile(url, userAgent, mimeType)
            }
        } catch (ex: Exception) {
            e("DownloadError", "downloadFileWithUrl: ${ex.message}")
        }
    }

    /**
     * Same API split as downloadFileWithUrl, but a denial still saves: the image goes to
     * app-private files via saveBase64Image instead of the gallery.
     */
    fun saveImageWithToStorage(base64Data: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Dexter.withContext(mActivity).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(permissionGrantedResponse: PermissionGrantedResponse) {
                        saveImageToGallery(base64Data, imageMimeType, imageExtension)
                    }

                    override fun onPermissionDenied(permissionDeniedResponse: PermissionDeniedResponse) {
                        saveBase64Image(base64Data, imageMimeType, imageExtension)
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissionRequest: PermissionRequest,
                        permissionToken: PermissionToken
                    ) {
                    }
                }).check()
        } else {
            saveImageToGallery(base64Data, imageMimeType, imageExtension)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setSettingsWebView(
        webView: WebView,
        isCache: Boolean,
        isTab: Boolean = false,
        isFakeIos: Boolean = true
    ): WebView {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.setSupportZoom(true)
        // Multiple windows are on only in tab mode; then window-opening requests go to the
        // WebChromeClient's onCreateWindow instead of loading in place.
        webSettings.setSupportMultipleWindows(isTab)
        // With isCache false, every load bypasses the HTTP cache.
        webSettings.cacheMode = if (isCache) WebSettings.LOAD_DEFAULT else WebSettings.LOAD_NO_CACHE
        webSettings.allowFileAccess = true
        // An https page may not load http subresources.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.databaseEnabled = true
        if (isFakeIos) {
            webSettings.userAgentString = USER_AGENT_STRING
        }
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        // Exposes the bridge to page script as window.Android, so JavaScript calls
        // Android.onBlobDownloaded(data).
        webView.addJavascriptInterface(WebAppInterface(mActivity, object : WebAppCallback {
            override fun onBlobDownloaded(base64Data: String?) {
                Log.d("addJavascriptInterface", "addJavascriptInterface: $base64Data")
                base64Data?.let {
                    if (it.contains("https://")) {
                        downloadFileWithUrl(base64Data)
                    } else {
                        saveImageWithToStorage(base64Data)
                    }
                }
            }
        }), "Android")
        // Accepts third-party cookies for this WebView, so cookies set by embedded content are
        // stored as well.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Every WebView configured here also hands ordinary downloads to this instance.
        setWebViewDownloadListener(webView)
        return webView
    }

    /**
     * Passes this instance to WebDownloadListener so it can call back into these download
     * handlers.
     */
    fun setWebViewDownloadListener(webView: WebView) = webView.setDownloadListener(
        WebDownloadListener(
            this@DownloadWebView, webView
        )
    )

    interface WebAppCallback {
        fun onBlobDownloaded(base64Data: String?)
    }

    class WebAppInterface(mActivity: Context?, private val callback: WebAppCallback) {

        @JavascriptInterface
        fun onBlobDownloaded(base64Data: String?) {
            callback.onBlobDownloaded(base64Data)
        }
    }

}
