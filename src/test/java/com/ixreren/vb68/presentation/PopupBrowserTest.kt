/*
 * Tests the popup browser, MDialogFragment. openWindow passes a WebViewTransport message to a
 * chrome client's onCreateWindow and finds the resulting popup by tag. confirmCloses accepts the
 * confirm dialog and checks that the popup is gone. The first test walks a window.open popup
 * through its bottom bar, Back handling, the close confirmation and a nested window. The second
 * opens agent or plain popups from the main client and checks how each popup's own client routes
 * detail lists, other apps and ordinary pages.
 */
package com.ixreren.vb68.presentation

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import com.dev.core.common.webview.DownloadWebView
import com.ixreren.vb68.R
import com.ixreren.vb68.presentation.RouteKit.SITE
import com.ixreren.vb68.presentation.RouteKit.confirmDialog
import com.ixreren.vb68.presentation.RouteKit.idle
import com.ixreren.vb68.presentation.RouteKit.popup
import com.ixreren.vb68.presentation.RouteKit.req
import com.ixreren.vb68.presentation.RouteKit.started
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PopupBrowserTest {
    @After
    fun tearDown() = RouteKit.tearDown()

    private fun openWindow(a: MainActivity, from: WebView, tag: String): MDialogFragment {
        val transport = from.WebViewTransport()
        val msg = Message.obtain(Handler(Looper.getMainLooper()), 1, transport)
        assertTrue(shadowOf(from).webChromeClient.onCreateWindow(from, false, true, msg))
        idle()
        val p = popup(a, tag)!!
        assertTrue(p.dialog!!.isShowing)
        // The popup must use the transport's WebView and place it inside binding.webView.
        assertSame(transport.webView, p.webView)
        assertSame(p.binding.webView, p.webView!!.parent)
        return p
    }

    private fun confirmCloses(a: MainActivity, p: MDialogFragment, tag: String) {
        // textProgress is the accept button: it dismisses the confirm and the popup, so the tag no
        // longer finds a fragment.
        val d = confirmDialog()!!
        d.findViewById<TextView>(R.id.textProgress)!!.performClick()
        idle()
        assertFalse(d.isShowing)
        assertNull(popup(a, tag))
        assertFalse(p.dialog?.isShowing == true)
    }

    // Job 6: window.open opens a popup with its own bottom bar; Back goes back, then asks "session expired" and closes.
    @Test
    fun windowOpenPopupWithBottomBarBackAndSessionConfirm() {
        val a = RouteKit.launch()
        val p = openWindow(a, a.webView, "CustomDialog1")
        val w = p.webView!!
        // A finished page load makes the popup's bottom bar visible.
        shadowOf(w).webViewClient.onPageFinished(w, SITE + "popup")
        assertEquals(View.VISIBLE, p.binding.vBottom.visibility)
        (shadowOf(w).getJavascriptInterface("Android") as DownloadWebView.WebAppInterface).onBlobDownloaded(null)

        p.binding.ivRefresh.performClick()
        assertEquals(1, shadowOf(w).reloadInvocations)
        // With canGoBack true, the back icon and the Back key each step back once, for two goBack
        // calls, and no confirm appears.
        shadowOf(w).setCanGoBack(true)
        p.binding.ivGoback.performClick()
        p.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        p.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(2, shadowOf(w).goBackInvocations)
        assertNull(confirmDialog())

        // Home asks for confirmation; choosing textCancel keeps the popup showing.
        p.binding.ivHome.performClick()
        idle()
        confirmDialog()!!.findViewById<TextView>(R.id.textCancel)!!.performClick()
        idle()
        assertTrue(p.dialog!!.isShowing)

        // window.open inside the popup opens another popup
        assertNotNull(openWindow(a, w, "CustomDialog3"))

        // With no history left, a Back key up opens the close confirmation instead of going back.
        shadowOf(w).setCanGoBack(false)
        p.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        confirmCloses(a, p, "CustomDialog1")
        // The closed popup's layout listener is gone from the activity's decor view
        p.bottomView!!.visibility = View.GONE
        a.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(View.GONE, p.bottomView!!.visibility)
    }

    // Rule: DialogWebViewClient's detail lists (agent / none-agent / browser), /Loading and other apps; routed popups close.
    @Test
    fun detailListsRouteFromPopupAndCloseIt() {
        val a = RouteKit.launch()
        val main = shadowOf(a.webView).webViewClient
        // n keeps each opened URL distinct, for example tab-agent/0 and then tab-plain/1.
        var n = 0
        // Opens an agent popup (CustomDialog212) or a plain popup (CustomDialog22) from the main
        // client, and returns it with its own WebViewClient.
        fun open(agent: Boolean): Pair<MDialogFragment, android.webkit.WebViewClient> {
            val tag = if (agent) "CustomDialog212" else "CustomDialog22"
            main.shouldOverrideUrlLoading(a.webView, req(SITE + (if (agent) "tab-agent/" else "tab-plain/") + n++))
            idle()
            val p = popup(a, tag)!!
            return p to shadowOf(p.webView).webViewClient
        }
        fun routesToPopup(agent: Boolean, url: String, tag: String) {
            val (p, c) = open(agent)
            assertTrue(url, c.shouldOverrideUrlLoading(p.webView, req(url)))
            idle()
            // Routing from a popup removes that popup; the popup with the given tag then loads the
            // URL.
            assertFalse(p.isAdded)
            val q = popup(a, tag)!!
            assertEquals(url, shadowOf(q.webView).lastLoadedUrl)
        }
        routesToPopup(true, SITE + "tab-agent-detail/1", "CustomDialog555")
        routesToPopup(true, SITE + "tab-plain-detail/2", "CustomDialog55")
        routesToPopup(false, SITE + "a/Loading", "CustomDialog5")

        var (p, c) = open(false)
        // Unlike an agent popup, a plain popup keeps plain-detail links, ordinary pages and
        // scripts in its own WebView and stays added.
        assertFalse(c.shouldOverrideUrlLoading(p.webView, req(SITE + "tab-plain-detail/3")))
        assertFalse(c.shouldOverrideUrlLoading(p.webView, req(SITE + "page")))
        assertFalse(c.shouldOverrideUrlLoading(p.webView, req(SITE + "js/chat.meta.js")))
        assertTrue(p.isAdded)

        for (url in listOf(SITE + "go-browser-detail/4", "https://facebook.com/ExampleBrand", "https://t.me/x",
                "https://youtube.com/channel/y")) {
            open(false).let { p = it.first; c = it.second }
            assertTrue(url, c.shouldOverrideUrlLoading(p.webView, req(url)))
            idle()
            val i = started(a)!!
            assertEquals(url, i.dataString)
            // Only the go-browser detail link opens as a custom tab with a session extra; the
            // social links are plain views. Every one of these closes its popup.
            assertEquals(url.contains("detail"), i.hasExtra(CustomTabsIntent.EXTRA_SESSION))
            assertFalse(url, p.isAdded)
        }

        // All the other-app links are checked in one agent popup, because handing a link to
        // another app leaves the popup open.
        open(true).let { p = it.first; c = it.second }
        for ((url, data) in listOf(
            "intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end" to "zxing://scan/",
            "android-app://com.example.app/https/example.com/p" to "https://example.com/p",
            SITE + "download/app-release.apk" to SITE + "download/app-release.apk",
            "momo://app?action=pay" to "momo://app?action=pay")) {
            assertTrue(url, c.shouldOverrideUrlLoading(p.webView, req(url)))
            val i = started(a)!!
            assertEquals(data, i.dataString)
            // Only intent and android-app links gain CATEGORY_BROWSABLE; the APK and momo links
            // are passed on unchanged.
            assertEquals(url, url.startsWith("intent") || url.startsWith("android-app"), i.hasCategory(Intent.CATEGORY_BROWSABLE))
        }
        assertTrue(p.isAdded)
    }
}
