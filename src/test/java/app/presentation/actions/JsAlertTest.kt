/*
 * Checks the WebView's alert handling under Robolectric. The chrome client's onJsAlert is called
 * directly, and the AlertDialog it produces is inspected and answered.
 */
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class JsAlertTest {
    @After
    fun tearDown() = RouteKit.tearDown()

    // Job 10: a page's alert() shows a native dialog with the message; OK confirms the JsResult, cancel cancels it.
    @Test
    fun jsAlertShowsNativeDialogAndAnswersThePage() {
        val a = RouteKit.launch()
        val chrome = shadowOf(a.webView).webChromeClient
        val answers = mutableListOf<Boolean>()
        // Shared steps for each alert: the handler must claim it, the dialog must be showing after
        // idling, and its message view must hold the page's text.
        fun alert(msg: String, result: JsResult): AlertDialog {
            // Returning true tells WebView the app shows the alert itself, so no built-in dialog
            // appears.
            assertTrue(chrome.onJsAlert(a.webView, SITE, msg, result))
            idle()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(d.isShowing)
            assertEquals(msg, d.findViewById<TextView>(android.R.id.message)!!.text.toString())
            return d
        }
        // This JsResult's receiver records result when the result completes, so a confirmed alert
        // adds true to answers.
        val d = alert("Saved!", JsResult { answers += it.result })
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(d.isShowing)
        assertEquals(listOf(true), answers)

        val second = JsResult { answers += it.result }
        // cancel() dismisses the dialog without a button press, and the page's JsResult must then
        // end cancelled.
        alert("Again", second).cancel()
        idle()
        assertTrue(shadowOf(second).wasCancelled())
    }
}
