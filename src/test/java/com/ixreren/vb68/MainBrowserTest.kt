package com.ixreren.vb68

import android.content.res.Configuration
import android.view.View
import com.ixreren.vb68.NetKit.loaded
import com.ixreren.vb68.NetKit.pump
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainBrowserTest {
    private val server = NetKit.Server()

    @After
    fun tearDown() = NetKit.tearDown(server)

    // Job 2: splash + spinner until the page finishes; bottom bar back/forward/refresh/home; Back key; landscape hides the bar.
    @Test
    fun splashBottomBarBackAndLandscape() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val a = NetKit.main()
        val home = "http://m.site.test:18080/"
        val w = shadowOf(a.webView)
        w.performSuccessfulPageLoadClientCallbacks() // pages load successfully from here on
        val b = a.binding
        assertEquals(View.VISIBLE, b.imageM.visibility)
        assertEquals(View.GONE, b.layoutDetail.visibility)
        assertTrue(a.loadingIndicator!!.isAnimating)
        pump("first page finished") { println("DBG ${loaded(a)} ${b.imageM.visibility} ${w.webViewClient} ${android.os.SystemClock.uptimeMillis()}"); loaded(a) != null && b.imageM.visibility == View.GONE }
        assertEquals(home, loaded(a))
        assertEquals(View.VISIBLE, b.layoutDetail.visibility)
        assertFalse(a.loadingIndicator!!.isAnimating)
        assertEquals(View.VISIBLE, b.vBottom.visibility)

        listOf("${home}a", "${home}b").forEach { w.pushEntryToHistory(it) }
        b.ivGoback.performClick()
        assertEquals(1, w.goBackInvocations)
        b.ivForward.performClick()
        assertEquals(1, w.goForwardInvocations)
        b.ivRefresh.performClick()
        assertEquals(1, w.reloadInvocations)
        a.webView.loadUrl("${home}b")
        b.ivHome.performClick()
        assertEquals(home, loaded(a))
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals(2, w.goBackInvocations)
        assertFalse(a.isFinishing)

        RuntimeEnvironment.setQualifiers("+land")
        a.onConfigurationChanged(a.resources.configuration)
        assertEquals(View.GONE, b.vBottom.visibility)
        RuntimeEnvironment.setQualifiers("+port")
        a.onConfigurationChanged(a.resources.configuration)
        assertEquals(View.VISIBLE, b.vBottom.visibility)
        assertEquals(Configuration.ORIENTATION_PORTRAIT, a.resources.configuration.orientation)
    }

    // Job 2: the server flag show_view_bottom=1 hides the bottom bar, also after a layout pass.
    @Test
    fun serverFlagHidesBottomBar() {
        server.configs[""] = NetKit.model("show_view_bottom" to "1",
            "link_backup" to """["${server.link("www.site.test", "/")}"]""")
        server.serveConfig()
        val a = NetKit.main()
        pump("page") { loaded(a) != null }
        assertEquals(server.link("m.site.test", "/"), loaded(a))
        a.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(View.GONE, a.binding.vBottom.visibility)
    }
}
