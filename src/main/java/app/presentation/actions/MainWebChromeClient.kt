/*
 * Web view callbacks for the main activity's page. New windows and JavaScript alerts become
 * actions run through tryCatch. Page permission requests are turned into Android runtime
 * permissions for PermissionManager, whose answer reaches the page through
 * PermissionRequestCallback. Progress drives the activity's bar, and each file chooser stores its
 * callback on the activity before the permission check starts.
 */
package app.presentation.actions

import android.Manifest
import android.net.Uri
import android.os.Message
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.view.View
import com.dev.core.common.webview.PermissionManager
import com.dev.core.utils.d
import com.ixreren.vb68.presentation.CreateWindowAction
import com.ixreren.vb68.presentation.MainActivity
import com.ixreren.vb68.presentation.PermissionRequestCallback
import com.ixreren.vb68.presentation.helper.tryCatch

class MainWebChromeClient(
    private val activity: MainActivity,
    private val permissionManager: PermissionManager
) : WebChromeClient() {

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        tryCatch(CreateWindowAction(activity, resultMsg))
        // Returning true means the app takes over the new window and must deliver it through
        // resultMsg.
        return true
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        tryCatch(JsAlertDialogAction(url, activity, message, result))
        // Returning true suppresses the default dialog, so the result must be confirmed or
        // cancelled, or the page stays blocked.
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        // The log line lists the raw web resource strings the page asked for.
        d("onPermissionRequest", "PermissionRequest" + request?.resources)
        // A null request has nothing to grant or deny.
        if (request == null) return
        // Map each requested web resource to the Android permissions it needs
        val androidPermissions = request.resources.flatMap { resource ->
            when (resource) {
                // Audio capture needs both permissions, so one resource can add two entries.
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> listOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS
                )
                // A page that asks for camera and microphone together gets CAMERA, RECORD_AUDIO
                // and MODIFY_AUDIO_SETTINGS requested in one call.
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> listOf(Manifest.permission.CAMERA)
                else -> emptyList()
            }
        }.toMutableList()

        // Resources with no mapping (e.g. only protected media) leave the list empty, and the
        // request is denied instead of staying pending.
        if (androidPermissions.isNotEmpty()) {
            // The callback is built around the page's request, and the Android permission result
            // is delivered to it.
            val requestCallback = PermissionRequestCallback(request)
            // The list may hold the same permission twice when the page repeats a resource; it is
            // passed on as it is.
            permissionManager.requestPermissions(androidPermissions, requestCallback)
        } else {
            request.deny()
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        activity.binding.progressBar.apply {
            progress = newProgress
            // Progress 42 shows the bar; 100 hides it.
            visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // Cancel any pending chooser before taking the new callback
        tryCatch(MainActionLambda(activity, 0))
        // The new callback is stored before checkAndRequestPermissions runs, so it is in place for
        // whatever that check goes on to do.
        activity.filePathCallback = filePathCallback
        activity.checkAndRequestPermissions()
        // Returning true commits to answering filePathCallback later, either with files or with
        // null.
        return true
    }
}
