/*
 * The same three PermissionX steps for the camera fragment's microphone request, reporting the end
 * of the request to the fragment instead of an activity.
 */
package permission

import com.permissionx.guolindev.callback.ExplainReasonCallback
import com.permissionx.guolindev.callback.ForwardToSettingsCallback
import com.permissionx.guolindev.callback.RequestCallback
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.u888.attachmentpicker.ui.view.camera.CameraFragment

/**
 * The RECORD_AUDIO request steps of CameraFragment: kind 0 explains, kind 1 forwards to Settings,
 * kind 2 ends the request.
 */
class FragmentPermissionListener(private val fragment: CameraFragment, val kind: Int) :
    ExplainReasonCallback, ForwardToSettingsCallback, RequestCallback {

    override fun onExplainReason(scope: ExplainScope, deniedList: List<String>) {
        scope.showRequestReasonDialog(deniedList, "Microphone permission is needed to record videos", "OK", "Cancel")
    }

    override fun onForwardToSettings(scope: ForwardScope, deniedList: List<String>) {
        // OK opens the app's page in system Settings; Cancel finishes the request with the
        // permission still denied.
        scope.showForwardToSettingsDialog(deniedList, "Please allow microphone permission in Settings", "OK", "Cancel")
    }

    override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        // Reset on every outcome, granted or not, so a later capture attempt can start a new
        // request.
        fragment.audioPermissionRequested = false
    }
}
