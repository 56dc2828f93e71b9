package com.ixreren.vb68.presentation.helper

import android.app.DownloadManager
import android.view.View
import android.widget.TextView
import com.ixreren.vb68.R
import com.ixreren.vb68.presentation.AppKit
import com.ixreren.vb68.presentation.AppKit.until
import com.ixreren.vb68.presentation.MainActivity
import com.ixreren.vb68.presentation.TestActivity
import com.ixreren.vb68.presentation.update.UpdateActivity
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TelemetryTest {
    @Before
    fun setUp() = AppKit.guard()

    @After
    fun tearDown() = AppKit.cleanUp()

    // Job 18: the developer screen's Camera entry shows the update-offer layout; confirm runs its action, both buttons close it.
    @Test
    fun developerScreenShowsUpdateLayout() {
        val a = AppKit.start(TestActivity::class.java)
        fun open() = a.findViewById<View>(R.id.text_camera).performClick().let { ShadowDialog.getLatestDialog() }
        fun confirmed() = ShadowLog.getLogsForTag("createUpdateLayout").count { it.msg == "update confirmed" }
        val d = open()
        assertTrue(d.isShowing)
        assertEquals(a.getString(R.string.title_update_app), d.findViewById<TextView>(R.id.titleT).text.toString())
        assertEquals(a.getString(R.string.content_update_app), d.findViewById<TextView>(R.id.contentT).text.toString())
        d.findViewById<View>(R.id.textProgress).performClick()
        assertFalse(d.isShowing)
        assertEquals(1, confirmed())
        val d2 = open()
        assertEquals(View.VISIBLE, d2.findViewById<View>(R.id.textCancel).visibility)
        d2.findViewById<View>(R.id.textCancel).performClick()
        assertFalse(d2.isShowing)
        assertEquals(1, confirmed())
    }

    // Job 18 + rules: the main screen reports to analytics; a failing step (non-http APK link) is caught, sent to Crashlytics, and the screen stays up.
    @Test
    fun analyticsAndCrashlyticsReceiveReports() {
        AppKit.start(MainActivity::class.java)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "Screen tracked: ParentActivity, class: ParentActivity" })
        UpdateActivity.url = "ftp://m.site.test/app.apk"
        UpdateActivity.apkName = "vb68.apk"
        val u = AppKit.start(UpdateActivity::class.java)
        assertFalse(u.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, shadowOf(u.getSystemService(DownloadManager::class.java)).requestCount)
        val error = ShadowLog.getLogsForTag("EVENT_EXCEPTION").single { it.msg.contains("ftp://") }.msg
        val reports = File(u.filesDir, ".crashlytics.v3")
        assertTrue(until(15_000) { reports.walk().any { it.isFile && it.name.startsWith("event") && it.readText().contains(error) } })
    }
}
