package com.ixreren.vb68.presentation

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.widget.TextView
import com.google.firebase.FirebaseApp
import com.ixreren.vb68.R
import org.koin.core.context.stopKoin
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Shared setup for the web routing / popup / download / alert tests.
object RouteKit {
    const val SITE = "http://m.site.test:18080/"

    // Starts the real MainActivity and waits until it loaded the site (link lists are then decrypted and set).
    fun launch(): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 20_000
        while (shadowOf(a.webView).lastLoadedUrl == null && System.currentTimeMillis() < deadline) {
            idle(); Thread.sleep(50)
        }
        assertEquals(SITE, shadowOf(a.webView).lastLoadedUrl)
        shadowOf(a).clearNextStartedActivities()
        return a
    }

    fun tearDown() {
        stopKoin()
        FirebaseApp.getApps(RuntimeEnvironment.getApplication()).forEach { it.delete() }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun req(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    fun popup(a: MainActivity, tag: String) = a.supportFragmentManager.findFragmentByTag(tag) as MDialogFragment?

    fun started(a: MainActivity): Intent? = shadowOf(a).nextStartedActivity

    // The "session expired" confirm (showAction) last shown, or null.
    fun confirmDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf {
        it.isShowing && it.findViewById<TextView>(R.id.contentT)?.text ==
            RuntimeEnvironment.getApplication().getString(R.string.sms_out_session)
    }
}
