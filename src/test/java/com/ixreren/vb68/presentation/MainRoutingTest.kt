/*
 * Checks how the main WebViewClient routes URLs. RouteKit launches the activity, builds requests,
 * and reads back the next started intent or a popup fragment found by tag. One test covers links
 * that open agent or plain popups or custom tabs, and one link that stays in the WebView. The
 * other covers links handed to other apps and the handling of SSL errors.
 */
package com.ixreren.vb68.presentation

import android.content.Intent
import android.content.pm.PackageInfo
import android.webkit.SslErrorHandler
import androidx.browser.customtabs.CustomTabsIntent
import com.ixreren.vb68.presentation.RouteKit.SITE
import com.ixreren.vb68.presentation.RouteKit.idle
import com.ixreren.vb68.presentation.RouteKit.popup
import com.ixreren.vb68.presentation.RouteKit.req
import com.ixreren.vb68.presentation.RouteKit.started
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainRoutingTest {
    @After
    fun tearDown() = RouteKit.tearDown()

    // Job 5 + rule: the server's link lists and the fixed patterns open a popup (agent or plain) or a custom tab.
    @Test
    fun linkListsAndFixedPatternsRouteToPopupOrCustomTab() {
        val a = RouteKit.launch()
        val c = shadowOf(a.webView).webViewClient
        // The client must take the URL over; the popup is then found by tag, must be showing, and
        // must have loaded exactly this URL.
        fun popupFor(url: String, tag: String): MDialogFragment {
            assertTrue(url, c.shouldOverrideUrlLoading(a.webView, req(url)))
            idle()
            val p = popup(a, tag)!!
            assertTrue(p.dialog!!.isShowing)
            assertEquals(url, shadowOf(p.webView).lastLoadedUrl)
            return p
        }
        assertTrue(popupFor(SITE + "tab-agent/1", "CustomDialog212").isFakeIos)
        // Upper-case TAB-PLAIN still reaches the plain popup, so this match ignores case.
        assertFalse(popupFor(SITE + "TAB-PLAIN/2", "CustomDialog22").isFakeIos)
        // The supplier login path and an outside chat host both open the plain popup tagged
        // CustomDialog2.
        popupFor(SITE + "Account/LoginToSupplier?supplierType=3", "CustomDialog2")
        popupFor("https://chat.support.example/room", "CustomDialog2")

        // A custom tab is an ACTION_VIEW intent with the URL as data that carries the
        // CustomTabsIntent session extra.
        fun customTab(url: String) = started(a)!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals(url, it.dataString)
            assertTrue(it.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        }
        assertTrue(c.shouldOverrideUrlLoading(a.webView, req(SITE + "go-browser/3")))
        customTab(SITE + "go-browser/3")
        // onLoadResource also routes: a resource URL containing go-browser opens a custom tab as
        // well.
        c.onLoadResource(a.webView, SITE + "img/go-browser/4")
        customTab(SITE + "img/go-browser/4")

        // The detail URL is not taken over here: the client returns false, the WebView keeps it,
        // and nothing is started.
        assertFalse(c.shouldOverrideUrlLoading(a.webView, req(SITE + "tab-agent-detail/5")))
        assertNull(started(a))
    }

    // Rule: intent:// android-app:// .apk momo:// Facebook Telegram YouTube go to other apps; SSL errors are cancelled.
    @Test
    fun otherAppLinksStartActivitiesAndSslErrorsAreCancelled() {
        val a = RouteKit.launch()
        val c = shadowOf(a.webView).webViewClient

        // canGoBack is set so the check below can show that leaving for another app also steps the
        // WebView back once.
        shadowOf(a.webView).setCanGoBack(true)
        assertTrue(c.shouldOverrideUrlLoading(a.webView,
            req("intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end")))
        var i = started(a)!!
        assertEquals("com.google.zxing.client.android", i.`package`)
        // The intent URI is turned into its zxing scheme and path, limited to its package, and
        // given CATEGORY_BROWSABLE.
        assertEquals("zxing://scan/", i.dataString)
        assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals(1, shadowOf(a.webView).goBackInvocations)

        // An android-app URL becomes the https link encoded in its path, aimed at the named
        // package.
        assertTrue(c.shouldOverrideUrlLoading(a.webView, req("android-app://com.example.app/https/example.com/p")))
        i = started(a)!!
        assertEquals("com.example.app", i.`package`)
        assertEquals("https://example.com/p", i.dataString)
        assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE))

        for (url in listOf(SITE + "download/app-release.apk?v=3", "momo://app?action=pay")) {
            assertTrue(c.shouldOverrideUrlLoading(a.webView, req(url)))
            i = started(a)!!
            assertEquals(Intent.ACTION_VIEW, i.action)
            assertEquals(url, i.dataString)
        }

        for (url in listOf("https://facebook.com/ExampleBrand", "https://t.me/brand", "https://youtu.be/abc")) {
            // Social host links seen as loaded resources are opened outside the WebView, with the
            // URL unchanged.
            c.onLoadResource(a.webView, url)
            assertEquals(url, started(a)!!.dataString)
        }
        // A script from the site itself starts nothing.
        c.onLoadResource(a.webView, SITE + "js/chat.meta.js")
        assertNull(started(a))
        shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.facebook.katana" })
        c.onLoadResource(a.webView, "https://facebook.com/ExampleBrand")
        assertEquals("fb://facewebmodal/f?href=https://facebook.com/ExampleBrand", started(a)!!.dataString)

        var cancelled = false
        var proceeded = false
        // The error argument is null. The handler must be cancelled and must never proceed.
        c.onReceivedSslError(a.webView, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
            override fun proceed() { proceeded = true }
        }, null)
        assertTrue(cancelled)
        assertFalse(proceeded)
    }
}
