/*
 * Observes CameraX state for one camera tile: each change sets the tile's preview visibility and
 * logs any error the state carries.
 */
package observer

import android.util.Log
import android.view.View
import androidx.camera.core.CameraState
import androidx.lifecycle.Observer
import com.u888.attachmentpicker.ui.view.adapter.viewholder.GalleryAccessibleCameraViewHolder

/**
 * Shows the camera tile's live preview only while the camera is open; errors are logged.
 */
class CameraStateObserver(private val holder: GalleryAccessibleCameraViewHolder) : Observer<CameraState> {
    override fun onChanged(value: CameraState) {
        // INVISIBLE rather than GONE keeps the preview's layout space, so the tile keeps its size
        // while the camera is closed or opening.
        holder.viewBinding.cameraView.visibility =
            if (value.type == CameraState.Type.OPEN) View.VISIBLE else View.INVISIBLE
        value.error?.let { Log.e("Camera", "Camera state error: ${it.code}", it.cause) }
    }
}
