package app.presentation.actions

import android.content.DialogInterface
import android.webkit.JsResult
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.ixreren.vb68.presentation.RouteKit
import com.ixreren.vb68.presentation.RouteKit.SITE
import com.ixreren.vb68.presentation.RouteKit.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class JsAlertTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    // Job 10: a page's alert() shows a native dialog with the message; OK confirms the JsResult, cancel cancels it.
    @Test
    fun jsAlertShowsNativeDialogAndAnswersThePage() {
        val a = RouteKit.launch()
        val chrome = shadowOf(a.webView).webChromeClient
        val answers = mutableListOf<Boolean>()
        fun alert(msg: String): AlertDialog {
            val result = JsResult { answers += it.result }
            assertTrue(chrome.onJsAlert(a.webView, SITE, msg, result))
            idle()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(d.isShowing)
            assertEquals(msg, d.findViewById<TextView>(android.R.id.message)!!.text.toString())
            return d
        }
        val d = alert("Saved!")
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(d.isShowing)
        assertEquals(listOf(true), answers)

        val d2 = alert("Again")
        val f = android.app.Dialog::class.java.getDeclaredField("mCancelMessage").apply { isAccessible = true }
        val f2 = android.app.Dialog::class.java.getDeclaredField("mCanceled").apply { isAccessible = true }
        println("DBG0 msg=${f.get(d2)} canceled=${f2.get(d2)} l=${shadowOf(d2).onCancelListener}")
        d2.cancel()
        println("DBG1 msg=${f.get(d2)} canceled=${f2.get(d2)}")
        val h = (f.get(d2) as android.os.Message).target
        println("DBG1b looper=${h.looper} main=${android.os.Looper.getMainLooper()} idle=${shadowOf(android.os.Looper.getMainLooper()).isIdle} pending=${h.hasMessages(68)} ")
        println("DBG showing=${d2.isShowing} answers=$answers")
        idle()
        println("DBG2 showing=${d2.isShowing} answers=$answers")
        assertEquals(listOf(true, false), answers)
    }
}
