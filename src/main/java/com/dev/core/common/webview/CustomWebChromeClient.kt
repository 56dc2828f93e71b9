/*
 * Bridges a web page's requests for camera and microphone to Android runtime permissions. Each
 * requested WebView resource is mapped to the manifest permissions it needs. The combined list
 * goes to the injected PermissionManager, together with a PermissionRequestCallback that wraps the
 * original request, so the page gets its answer once the system dialog returns. A request that
 * needs no runtime permission is denied at once.
 */
package com.dev.core.common.webview

import android.Manifest
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.ixreren.vb68.presentation.PermissionRequestCallback

class CustomWebChromeClient(private val permissionManager: PermissionManager) : WebChromeClient() {
    override fun onPermissionRequest(request: PermissionRequest?) {
        // A null request is ignored, so nothing is granted or denied for it.
        request?.let { req ->
            val permissionsNeeded = req.resources.flatMap { resource ->
                when (resource) {
                    PermissionRequest.RESOURCE_VIDEO_CAPTURE -> listOf(Manifest.permission.CAMERA)
                    // Audio capture needs two permissions, so a request for video and audio yields
                    // three entries: CAMERA, RECORD_AUDIO and MODIFY_AUDIO_SETTINGS.
                    PermissionRequest.RESOURCE_AUDIO_CAPTURE -> listOf(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS
                    )
                    // Protected media ID, MIDI sysex and unknown resources add nothing, so a
                    // request made only of them reaches deny below.
                    PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID -> emptyList()
                    PermissionRequest.RESOURCE_MIDI_SYSEX -> emptyList()
                    else -> emptyList()
                }
            }
            if (permissionsNeeded.isNotEmpty()) {
                val permissionCallback = PermissionRequestCallback(req)
                permissionManager.requestPermissions(permissionsNeeded, permissionCallback)
            } else {
                req.deny()
            }
        }
    }

    /**
     * Builds the chooser intent from the params when they are present, then leaves the return
     * value to the base WebChromeClient.
     */
    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        fileChooserParams?.createIntent()
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
