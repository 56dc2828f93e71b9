/*
 * Robolectric tests check that the camera screens deliver a confirmed photo Uri without real
 * capture. Each test grants CAMERA, checks that confirming before any photo exists does nothing,
 * and then makes a photo exist through private code reached by reflection. CameraActivity returns
 * the Uri through its result and parseResult. CameraFragment returns it to the Host it was shown
 * under.
 */
package com.u888.attachmentpicker.ui.view.camera

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.camera.core.ImageCapture
import androidx.fragment.app.Fragment
import com.ixreren.vb68.presentation.AppKit
import com.ixreren.vb68.presentation.AppKit.idle
import com.ixreren.vb68.presentation.TestActivity
import com.u888.attachmentpicker.AttachmentPicker
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val photo = Uri.parse("content://media/external/images/media/7")

    /**
     * Records the last Uri passed to onCameraResult, so null means nothing was delivered. It is a
     * nested class with a no-argument constructor because FragmentManager needs that to create
     * fragments.
     */
    class Host : Fragment(), CameraActivity.ResultHandler {
        var got: Uri? = null
        override fun onCameraResult(uri: Uri) { got = uri }
    }

    @Before
    fun setUp() = AppKit.guard()

    @After
    fun tearDown() = AppKit.cleanUp()

    // Job 17: CameraActivity starts without a camera, torch/switch keep it running, confirm returns the saved photo to parseResult.
    @Test
    fun cameraActivityReturnsSavedPhotoUri() {
        // The permission is granted on the Robolectric shadow before start, so the activity
        // already has it when it is created.
        shadowOf(AppKit.app).grantPermissions(Manifest.permission.CAMERA)
        val a = AppKit.start(CameraActivity::class.java)
        val b = a.binding
        b.flashOption.performClick()
        b.switchCameraButton.performClick()
        idle()
        b.imageCheck.performClick()
        assertFalse(a.isFinishing)
        assertEquals(View.VISIBLE, b.captureButton.visibility)
        // ImageSavedCallback is an inner class, so its hidden constructor takes the CameraActivity
        // instance. Calling onImageSaved directly stands for a finished capture of the photo Uri.
        val saved = Class.forName(CameraActivity::class.java.name + "\$ImageSavedCallback")
            .getDeclaredConstructor(CameraActivity::class.java).apply { isAccessible = true }
            .newInstance(a) as ImageCapture.OnImageSavedCallback
        saved.onImageSaved(ImageCapture.OutputFileResults(photo))
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE),
            listOf(b.imageCheck, b.previewView, b.captureButton, b.switchCameraButton).map { it.visibility })
        b.imageCheck.performClick()
        assertTrue(a.isFinishing)
        val handler = Host()
        // The intent is the activity's real one but the code is RESULT_CANCELED, so this checks
        // that parseResult looks at the result code and not only at the intent. The Host is never
        // attached here.
        CameraActivity.parseResult(ActivityResult(Activity.RESULT_CANCELED, shadowOf(a).resultIntent), handler)
        assertNull(handler.got)
        CameraActivity.parseResult(ActivityResult(shadowOf(a).resultCode, shadowOf(a).resultIntent), handler)
        assertEquals(photo, handler.got)
    }

    // Job 17: the CameraFragment dialog confirms a captured photo to its parent's ResultHandler and closes.
    @Test
    fun cameraFragmentConfirmsToParent() {
        shadowOf(AppKit.app).grantPermissions(Manifest.permission.CAMERA)
        val host = Host()
        // commitNow attaches the host at once, so its childFragmentManager can take the dialog on
        // the next line.
        AppKit.start(TestActivity::class.java).supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        AttachmentPicker.showCamera(host.childFragmentManager, "cam")
        idle()
        val cam = host.childFragmentManager.findFragmentByTag("cam") as CameraFragment
        assertTrue(cam.dialog!!.isShowing)
        cam.binding.flashOption.performClick()
        cam.binding.imageCheck.performClick()
        assertNull(host.got)
        // showCaptured is private, so it is looked up by its Uri parameter and made accessible
        // before the captured photo is handed in.
        CameraFragment::class.java.getDeclaredMethod("showCaptured", Uri::class.java)
            .apply { isAccessible = true }.invoke(cam, photo)
        assertEquals(View.VISIBLE, cam.binding.imageCheck.visibility)
        cam.binding.imageCheck.performClick()
        idle()
        // After idle() the confirm has both reached the parent's ResultHandler and removed the
        // "cam" fragment.
        assertEquals(photo, host.got)
        assertNull(host.childFragmentManager.findFragmentByTag("cam"))
    }
}
