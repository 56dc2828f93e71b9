/*
 * Robolectric tests of the main browser screen around a started MainActivity. They cover the
 * splash and spinner during the first load, the bottom bar's buttons and the Back key. They also
 * check that the bar hides for the keyboard, for landscape and for the server flag. Page loads and
 * history are faked through the shadow WebView.
 */
package com.ixreren.vb68

import android.os.Looper
import android.view.InsetsSource
import android.view.InsetsState
import android.view.View
import android.view.WindowInsets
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainBrowserTest {
    private val server = NetKit.Server()

    @After
    fun tearDown() = NetKit.tearDown(server)

    // Job 2: splash + spinner until the page finishes; bottom bar back/forward/refresh/home; Back key; keyboard and landscape hide the bar.
    @Test
    fun splashBottomBarBackKeyboardLandscape() {
        // Runs before the looper, so the page finishes while the splash is up; the splash and
        // spinner must still show until the looper runs.
        val a = NetKit.main { a ->
            shadowOf(a.webView).performSuccessfulPageLoadClientCallbacks()
            assertEquals(View.VISIBLE, a.binding.imageM.visibility)
            assertEquals(View.GONE, a.binding.layoutDetail.visibility)
            assertTrue(a.loadingIndicator!!.isAnimating)
        }
        val home = "http://m.site.test:18080/"
        val w = shadowOf(a.webView)
        val b = a.binding
        pump("first page finished") { loaded(a) != null && b.imageM.visibility == View.GONE }
        assertEquals(home, loaded(a))
        assertEquals(View.VISIBLE, b.layoutDetail.visibility)
        assertFalse(a.loadingIndicator!!.isAnimating)
        assertEquals(View.VISIBLE, b.vBottom.visibility)

        // Two history entries give back and forward something to act on.
        listOf("${home}a", "${home}b").forEach { w.pushEntryToHistory(it) }
        b.ivGoback.performClick()
        assertEquals(1, w.goBackInvocations)
        b.ivForward.performClick()
        assertEquals(1, w.goForwardInvocations)
        b.ivRefresh.performClick()
        assertEquals(1, w.reloadInvocations)
        // Leaves home first, so the home button has to load it again.
        a.webView.loadUrl("${home}b")
        b.ivHome.performClick()
        assertEquals(home, loaded(a))
        // With history, the Back key goes back in the WebView and the activity stays open.
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals(2, w.goBackInvocations)
        assertFalse(a.isFinishing)

        fun keyboard(shown: Boolean) {
            // Fakes the keyboard inset by pushing a visible or hidden IME frame over the lower
            // screen through the root's insets controller.
            val ic = a.window.decorView.viewRootImpl.insetsController
            ic.onStateChanged(InsetsState(ic.state, true).apply {
                getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime()).setFrame(0, 300, 320, 470).setVisible(shown)
            })
            // 100 ms of looper time lets the insets change reach the layout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        keyboard(true)
        assertEquals(View.GONE, b.vBottom.visibility)
        keyboard(false)
        assertEquals(View.VISIBLE, b.vBottom.visibility)

        RuntimeEnvironment.setQualifiers("+land")
        // Changing the qualifiers does not call onConfigurationChanged, so it is called by hand
        // with the new configuration.
        a.onConfigurationChanged(a.resources.configuration)
        assertEquals(View.GONE, b.vBottom.visibility)
        RuntimeEnvironment.setQualifiers("+port")
        a.onConfigurationChanged(a.resources.configuration)
        assertEquals(View.VISIBLE, b.vBottom.visibility)

        // Back with no page to go back to leaves the activity
        w.setCanGoBack(false)
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }

    // Job 2: the server flag show_view_bottom=1 hides the bottom bar, also after a layout pass.
    @Test
    fun serverFlagHidesBottomBar() {
        // show_view_bottom is 1 here, the case where the bar must stay hidden.
        server.configs[""] = NetKit.model("show_view_bottom" to "1",
            "link_backup" to """["${server.link("www.site.test", "/")}"]""")
        server.serveConfig()
        val a = NetKit.main()
        pump("page") { loaded(a) != null }
        assertEquals(server.link("m.site.test", "/"), loaded(a))
        // A layout pass must not bring the bar back.
        a.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(View.GONE, a.binding.vBottom.visibility)
    }
}
