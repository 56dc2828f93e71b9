/*
 * End-to-end tests of MainAppActivity using the AppKit fixture. The first checks that the main
 * fragment loads the site, and that routed links and new windows stack TabFragments which Back
 * removes. The next two serve an AES-encoded config offering version 3: one follows the offer into
 * UpdateActivity's download and install hand-off, the other cancels it. The last serves only an
 * unreachable backup link and follows the fallback through VPN consent into two ProxyVpn starts.
 * Waits go through until, which idles the main looper between polls.
 */
package com.ixreren.vb68.presentation

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.OpenableColumns
import android.view.View
import com.dev.core.common.service.TypeStatusNet
import com.dev.core.data.local.AppCache
import com.dev.core.ui.TabFragment
import com.ixreren.vb68.R
import com.ixreren.vb68.presentation.AppKit.aes
import com.ixreren.vb68.presentation.AppKit.idle
import com.ixreren.vb68.presentation.AppKit.until
import com.ixreren.vb68.presentation.service.BaseVpnService
import com.ixreren.vb68.presentation.service.ProxyVpn
import com.ixreren.vb68.presentation.update.UpdateActivity
import java.io.File
import java.net.URL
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainAppActivityTest {
    private val site = "http://m.site.test:18080/"

    @Before
    fun setUp() = AppKit.guard()

    @After
    fun tearDown() = AppKit.cleanUp()

    // Job 12: MainFragment loads the site; "open in tab" links and new windows stack a TabFragment; Back pops it, then leaves.
    @Test
    fun mainFragmentLoadsSiteAndTabsStackOnTop() {
        val a = AppKit.start(MainAppActivity::class.java)
        // No config server is started in this test, yet the site must still load and a.url must
        // match it.
        assertTrue(until { a.mainFragment.webView?.let { shadowOf(it).lastLoadedUrl } == site })
        assertEquals(site, a.url)
        val web = a.mainFragment.webView!!
        // Closed tabs leave no layout listener behind on the decor view.
        fun listeners() = ReflectionHelpers.callInstanceMethod<Int>(ReflectionHelpers.getField<Any>(a.window.decorView.viewTreeObserver, "mOnGlobalLayoutListeners"), "size")
        val before = listeners()
        fun tabs() = a.supportFragmentManager.fragments.filterIsInstance<TabFragment>()
        // true means the main client took the link over, and the idle then lets the TabFragment
        // load it.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, RouteKit.req(site + "tab-agent/1")))
        idle()
        assertEquals(site + "tab-agent/1", shadowOf(tabs().single().webView).lastLoadedUrl)
        // A new window's message holds only the transport; the page then loads into its WebView.
        val transport = web.WebViewTransport()
        // The chrome client fills the transport with the new tab's WebView, and the test then
        // loads a page into that WebView.
        val msg = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        assertTrue(shadowOf(web).webChromeClient.onCreateWindow(web, false, true, msg))
        transport.webView.loadUrl(site + "win/2")
        idle()
        assertEquals(listOf(site + "tab-agent/1", site + "win/2"), tabs().map { shadowOf(it.webView).lastLoadedUrl })
        // Each of the first two Back presses pops one tab; only the third finishes the activity.
        a.onBackPressedDispatcher.onBackPressed(); idle()
        a.onBackPressedDispatcher.onBackPressed(); idle()
        assertTrue(tabs().isEmpty())
        assertEquals(before, listeners())
        assertFalse(a.isFinishing)
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }

    // Job 4/12: a server version above 2 offers the update; confirm starts UpdateActivity, which downloads and opens the installer.
    @Test
    fun updateOfferHandsOverToUpdateActivityWhichInstallsTheApk() {
        // 300 bytes, each equal to its index, give a file whose size the provider query below must
        // report.
        val apk = ByteArray(300) { it.toByte() }
        val routes = mutableMapOf("/app.apk" to apk)
        val base = AppKit.serve(routes)
        // The /fetch route is added after serve because link_apk needs base, which exists only
        // once the server listens. The map is shared with the server, so the late entry is still
        // served.
        routes["/fetch"] = AppKit.model("is_update" to "1", "force_update" to "0", "version_code" to "3",
            "link_apk" to aes("$base/app.apk"), "apk_name" to aes("vb68.apk"),
            "link_backup" to aes("[\"http://www.site.test:18080/\"]"))
        val a = AppKit.start(MainAppActivity::class.java)
        // The offer is recognised by its textProgress button. The null load below shows the site
        // waits behind the dialog.
        assertTrue(until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.textProgress) != null })
        val offer = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, offer.findViewById<View>(R.id.textCancel).visibility)
        assertNull(a.mainFragment.webView?.let { shadowOf(it).lastLoadedUrl })
        offer.findViewById<View>(R.id.textProgress).performClick()
        // Confirming finishes the main activity. Its next started intent is the handover that
        // starts UpdateActivity.
        assertTrue(a.isFinishing)
        val handover = shadowOf(a).nextStartedActivity
        assertEquals(UpdateActivity::class.java.name, handover.component!!.className)

        val u = AppKit.start(UpdateActivity::class.java, handover)
        val dm = shadowOf(u.getSystemService(DownloadManager::class.java))
        assertEquals(1, dm.requestCount)
        val req = shadowOf(dm.getRequest(UpdateActivity.downloadId))
        assertEquals("$base/app.apk", req.uri.toString())
        // The test writes the served APK to the request's destination itself, then broadcasts
        // completion with the same downloadId the activity stored.
        File(req.destination.path!!).writeBytes(URL(req.uri.toString()).readBytes())
        u.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, UpdateActivity.downloadId))
        idle()
        val install = shadowOf(u).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer receives a content URI under the app's provider authority, and read
        // permission is granted with it.
        assertEquals("content" to "com.ixreren.vb68.provider", install.data!!.scheme to install.data!!.authority)
        assertEquals("vb68.apk", install.data!!.lastPathSegment)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        u.contentResolver.query(install.data!!, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            // The reported size must equal the 300 served bytes, so the provider exposes the
            // downloaded file.
            assertEquals(apk.size.toLong(), it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
        // After the hand-off the cached config must end up cleared.
        assertTrue(until { AppCache.dataFetchCache() == null })
    }

    // Job 4/12: cancelling an optional update offer opens the site; the choice is kept.
    @Test
    fun cancelledUpdateOfferOpensSite() {
        AppKit.serve(mutableMapOf("/fetch" to AppKit.model("is_update" to "1", "force_update" to "0",
            "version_code" to "3", "link_backup" to aes("[\"http://www.site.test:18080/\"]"))))
        val a = AppKit.start(MainAppActivity::class.java)
        assertTrue(until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.textCancel) != null })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textCancel).performClick()
        assertFalse(a.isFinishing)
        assertTrue(until { a.mainFragment.webView?.let { shadowOf(it).lastLoadedUrl } == site })
        assertTrue(AppCache.isCancelUpdate())
    }

    // Job 12 + rules: all links failing starts ProxyVpn (DNS step, after the VPN consent), a second failure the VPN step.
    @Test
    fun allLinksFailingStartsProxyVpnThenVpnStep() {
        AppKit.serve(mutableMapOf("/fetch" to AppKit.model("link_backup" to aes("[\"http://www.site-down.test:18080/\"]"))))
        val consent = Intent("test.VPN_CONSENT")
        // A non-null prepare result means VPN consent is still needed, so the app must start this
        // intent before any service.
        ShadowVpnService.setPrepareResult(consent)
        val a = AppKit.start(MainAppActivity::class.java)
        val sa = shadowOf(a)
        val started = mutableListOf<Intent>()
        fun vpnModes(): List<Boolean> {
            // Drains newly started services into started, keeping only ProxyVpn intents, so
            // repeated calls build the full history. Each mode is the EXTRA_VPN flag, read as
            // false when absent.
            generateSequence { shadowOf(AppKit.app).nextStartedService }.filterTo(started) { it.component?.className == ProxyVpn::class.java.name }
            return started.map { it.getBooleanExtra(BaseVpnService.EXTRA_VPN, false) }
        }
        assertTrue(until { sa.peekNextStartedActivity()?.action == consent.action })
        assertEquals(emptyList<Boolean>(), vpnModes())
        assertEquals(TypeStatusNet.DNS, a.typeNet)
        // The failure of every link is also logged under the FirebaseAnalytics tag with this text.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("ALL LINK ERROR: WebViewModel") })
        // Returning RESULT_OK for the consent lets the first ProxyVpn start, with EXTRA_VPN false:
        // the DNS step.
        sa.receiveResult(sa.nextStartedActivity, Activity.RESULT_OK, null)
        assertEquals(listOf(false), vpnModes())

        // A null prepare result means consent is already held, so the repeated load failure starts
        // ProxyVpn directly.
        ShadowVpnService.setPrepareResult(null)
        a.getWebViewModel().loadUrl()
        assertTrue(until { vpnModes().size == 2 })
        // The second start carries EXTRA_VPN true, the VPN step, and typeNet moves from DNS to
        // VPN.
        assertEquals(listOf(false, true), vpnModes())
        assertEquals(TypeStatusNet.VPN, a.typeNet)
        assertTrue(until { AppCache.isStartVPN() })
        // Through both steps the main WebView never loaded a page.
        assertNull(a.mainFragment.webView?.let { shadowOf(it).lastLoadedUrl })

    }
}
