/*
 * Checks the update offer the app shows at startup. start writes a config with a chosen
 * version_code and force_update to the server, then launches the main activity. offer polls until
 * a dialog is showing. Each test then presses a dialog button, or shows none appears, and checks
 * the loaded URL, the cancel flag kept in AppCache, or the DownloadManager queue.
 */
package com.ixreren.vb68

import android.app.Dialog
import android.app.DownloadManager
import android.view.View
import android.widget.TextView
import com.dev.core.data.local.AppCache
import com.ixreren.vb68.NetKit.loaded
import com.ixreren.vb68.NetKit.pump
import com.ixreren.vb68.presentation.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateOfferTest {
    private val s = NetKit.Server()
    private val apk = "http://m.site.test:18080/download/vb68-3.apk"

    @After
    fun tearDown() = NetKit.tearDown(s)

    /**
     * version and force are strings because every config field is sent as text. link_backup holds
     * a JSON array with one site link.
     */
    private fun start(version: String, force: String): MainActivity {
        s.configs[""] = NetKit.model("is_update" to "1", "version_code" to version, "force_update" to force,
            "link_apk" to apk, "apk_name" to "vb68-3.apk", "link_backup" to """["${s.link("www.site.test", "/")}"]""")
        s.serveConfig()
        return NetKit.main()
    }

    private fun offer(): Dialog {
        pump("update offer") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    // Job 4: version_code 3 > 2, not forced: the offer can be cancelled (remembered), then the site opens.
    @Test
    fun cancellableOfferOpensSiteOnCancel() {
        val a = start("3", "0")
        val d = offer()
        assertNull(loaded(a))
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.textCancel).visibility)
        d.findViewById<TextView>(R.id.textCancel).performClick()
        assertFalse(d.isShowing)
        pump("site") { loaded(a) != null }
        assertEquals(s.link("m.site.test", "/"), loaded(a))
        // The flag is polled rather than read once, so it may be stored after the site appears
        // without failing the test.
        pump("cancel kept") { AppCache.isCancelUpdate() }
    }

    // Job 4: forced offer has no cancel; "update" enqueues the APK with DownloadManager.
    @Test
    fun forcedOfferDownloadsApk() {
        val a = start("3", "1")
        val d = offer()
        assertEquals(View.GONE, d.findViewById<View>(R.id.textCancel).visibility)
        d.findViewById<TextView>(R.id.textProgress).performClick()
        assertFalse(d.isShowing)
        val dm = shadowOf(a.getSystemService(DownloadManager::class.java))
        assertEquals(1, dm.requestCount)
        // Looks up the single queued request under id 0 or 1, whichever exists.
        val r = shadowOf((0L..1L).firstNotNullOf { dm.getRequest(it) })
        assertEquals(apk, r.uri.toString())
        assertEquals("vb68-3.apk", r.title)
    }

    // Job 4 rule: version_code 2 is not above 2, so no offer even with is_update=1.
    @Test
    fun noOfferAtVersion2() {
        val a = start("2", "0")
        pump("site") { loaded(a) != null }
        // The safe call counts "no dialog at all" as "no offer", which is the expected case.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
    }
}
