/*
 * Waits for the system DownloadManager to announce that one particular enqueued download has
 * finished. It then hands that download to SaveImage with the expected MIME type and file name,
 * and reports back through a DownloadCompleteCallback bound to the owning DownloadWebView.
 */
package com.dev.core.common.webview

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DownloadCompleteReceiver(
    private val downloadId: Long,
    private val downloadWebView: DownloadWebView,
    private val mimeType: String?,
    private val fileName: String,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            // The fallback -1 is used when the broadcast has no ID; completions of other downloads
            // fall through, and the receiver stays registered.
            val extraDownloadId = it.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            if (downloadId == extraDownloadId) {
                SaveImage.saveImageFromUrl(
                    downloadWebView.mActivity,
                    downloadId,
                    mimeType,
                    fileName,
                    DownloadCompleteCallback(downloadWebView),
                )
                // The receiver unregisters only when its own ID arrives, so it stays alive while
                // other downloads finish first.
                downloadWebView.mActivity.unregisterReceiver(this)
            }
        }
    }
}
