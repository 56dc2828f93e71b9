/*
 * Exercises the page's file chooser and WebView media permission requests through PickerKit. Media
 * rows are inserted, the picker is opened, grid cells are picked and the latch view is clicked.
 * p.answers records each result handed back to the page. answerDexter replies to the runtime
 * permission prompt. FakeRequest records whether the chrome client called grant or deny.
 */
package com.ixreren.vb68

import android.Manifest.permission.CAMERA
import android.Manifest.permission.MODIFY_AUDIO_SETTINGS
import android.Manifest.permission.RECORD_AUDIO
import android.net.Uri
import android.os.Looper
import android.webkit.PermissionRequest
import android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE
import android.webkit.PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID
import android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE
import com.u888.attachmentpicker.PickerKit
import com.u888.attachmentpicker.PickerKit.addMedia
import com.u888.attachmentpicker.PickerKit.answerDexter
import com.u888.attachmentpicker.PickerKit.pump
import com.u888.attachmentpicker.ui.view.widget.LatchPickedAttachmentsView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebUploadTest {
    @After
    fun tearDown() = PickerKit.cleanup()

    // Job 7: the page's file chooser -> permissions -> picker sheet -> picked URIs (in pick order) back to the page; dismiss = null.
    @Test
    fun fileChooserReturnsPickedUrisOrNull() {
        PickerKit.installMediaStore()
        // The second argument orders the rows. Cell 2 is picked before cell 1, and the answer must
        // list older then newer, so pick order decides the URI order.
        val older = addMedia("a.jpg", 100)
        val newer = addMedia("b.jpg", 200)
        val p = PickerKit.open(*PickerKit.MEDIA)
        val grid = PickerKit.grid(p, 3)
        PickerKit.pick(grid, 2)
        PickerKit.pick(grid, 1)
        val latch = p.overlays.filterIsInstance<LatchPickedAttachmentsView>().single()
        pump("latch shown") { latch.isShown }
        latch.performClick()
        // Waits for one answer and also for the sheet's removal, so the second phase starts with
        // no sheet attached.
        pump("answer") { p.answers.size == 1 && !p.sheet.isAdded }
        assertEquals(listOf(older, newer), p.answers[0]!!.toList())

        PickerKit.chooseFile(p.act, p.answers)
        // After the permission prompt is denied, dismissing the sheet must answer the page with
        // null as the second entry.
        answerDexter(grant = false)
        PickerKit.sheet(p.act).dismiss()
        pump("cancel answer") { p.answers.size == 2 }
        assertNull(p.answers[1])
    }

    /**
     * granted holds the resource list passed to grant, and denied turns true on deny. getResources
     * returns the vararg spread into a new array.
     */
    class FakeRequest(private vararg val res: String) : PermissionRequest() {
        var granted: List<String>? = null
        var denied = false
        override fun getOrigin(): Uri = Uri.parse("http://m.site.test:18080/")
        override fun getResources() = arrayOf(*res)
        override fun grant(resources: Array<String>) { granted = resources.toList() }
        override fun deny() { denied = true }
    }

    // Job 8: web camera/microphone requests are granted when the runtime permissions are (or get) granted, else denied.
    @Test
    fun cameraAndMicRequestsFollowRuntimePermissions() {
        val act = PickerKit.main(CAMERA, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS)
        val chrome = act.webView.webChromeClient!!
        // The main looper is idled after each request, so an answer posted by the client lands
        // before the assertion.
        fun ask(vararg res: String) = FakeRequest(*res).also { chrome.onPermissionRequest(it); shadowOf(Looper.getMainLooper()).idle() }

        assertEquals(listOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE), ask(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE).granted)
        // A protected media ID is neither camera nor microphone, so it is denied with nothing
        // granted.
        ask(RESOURCE_PROTECTED_MEDIA_ID).let { assertTrue(it.denied); assertNull(it.granted) }

        shadowOf(PickerKit.app).denyPermissions(CAMERA)
        // With CAMERA revoked, the client asks at runtime. A denied prompt leads to deny with no
        // grant, and a granted prompt grants only the video resource.
        ask(RESOURCE_VIDEO_CAPTURE).also { answerDexter(grant = false) }.let { assertTrue(it.denied); assertNull(it.granted) }
        ask(RESOURCE_VIDEO_CAPTURE).also { answerDexter(grant = true) }.let { assertEquals(listOf(RESOURCE_VIDEO_CAPTURE), it.granted) }
    }
}
