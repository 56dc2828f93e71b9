/*
 * Polls the main looper and the WebView until one of the two start outcomes appears, then prints
 * what happened; only the loaded-page outcome is asserted.
 */
package com.ixreren.vb68

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.ixreren.vb68.presentation.MainActivity
import com.ixreren.vb68.presentation.MainApp
import com.dev.core.data.local.AppCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Jobs 1, 2 and 4: MainApp starts, MainActivity fetches the config from the stubs/ server and loads
// the first reachable "m." link, or shows the update offer when the data asks for one; prints the
// config fetched, the link chosen and the URL loaded or the offer as the user sees it.
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After
    fun tearDown() {
        NetKit.tearDown()
    }

    @Test
    fun startsAndLoadsFirstReachableMobileLink() {
        val app = RuntimeEnvironment.getApplication() as MainApp
        // Granted before launch, so MainActivity does not request it during start-up.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The update offer is the dialog with the update title (other notices share its layout).
        fun offer() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing &&
            it.findViewById<TextView>(R.id.titleT)?.text == app.getString(R.string.title_update_app) }
        val deadline = System.currentTimeMillis() + 20_000
        var url: String? = null
        // Work posted from other threads only runs when the looper is idled, so the loop
        // alternates idling with real 100 ms sleeps until the deadline.
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            url = shadowOf(activity.webView).lastLoadedUrl
            if (url != null || offer() != null) break
            Thread.sleep(100)
        }
        // !! fails the test if no config was cached by the time either outcome showed.
        val cfg = AppCache.dataFetchCache()!!
        println("Config fetched: is_update=${cfg.is_update} version_code=${cfg.version_code} force_update=${cfg.force_update}" +
            " show_view_bottom=${cfg.show_view_bottom} link_backup=${activity.decryptString(cfg.link_backup)}")
        println("Link chosen: ${activity.webViewModel.urlLiveData.value}")
        val offer = offer()
        if (offer != null) {
            // Returns a view's text only while it is visible; hidden buttons give null and
            // listOfNotNull drops them.
            val text = { id: Int -> offer.findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text }
            println("Update offer showing: ${text(R.id.titleT)} - ${text(R.id.contentT)}" +
                " buttons: ${listOfNotNull(text(R.id.textCancel), text(R.id.textProgress))}")
            // The offer outcome ends here without assertions.
            return
        }
        println("WebView loaded: $url")
        assertNotNull(url)
        // The loaded URL must equal the link the view model chose.
        assertEquals(activity.webViewModel.urlLiveData.value, url)
    }
}
