package com.ixreren.vb68.tele

import android.os.Bundle
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixreren.vb68.presentation.helper.AnalyticsHelper
import com.ixreren.vb68.presentation.helper.tryCatch
import com.ixreren.vb68.presentation.service.ProxyVpn
import com.ixreren.vb68.presentation.service.BaseVpnService
import android.content.Intent
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ExploreTmpTest {
    @After fun tearDown() { stopKoin(); FirebaseApp.getApps(RuntimeEnvironment.getApplication()).forEach { it.delete() } }

    @Test fun explore() {
        val app = RuntimeEnvironment.getApplication()
        tryCatch({ throw IllegalStateException("boom-crash") })
        AnalyticsHelper.trackScreen("ScreenX", "ClassX")
        FirebaseAnalytics.getInstance(app).logEvent("my_event_x", Bundle())
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(200) }
        app.filesDir.parentFile!!.walkTopDown().forEach { f ->
            println("FILE " + f.path + " " + f.length())
            if (f.isFile && f.length() < 2_000_000) {
                val t = String(f.readBytes(), Charsets.ISO_8859_1)
                if (t.contains("boom-crash")) println("  HAS boom-crash")
                if (t.contains("my_event_x")) println("  HAS my_event_x")
                if (t.contains("ALL_LINK_ERROR")) println("  HAS ALL_LINK")
            }
        }
        ShadowLog.getLogs().filter { it.tag.contains("Crashlytics", true) || it.tag.contains("FA", false) || it.tag.contains("Firebase") }.forEach { println("LOG ${it.tag}: ${it.msg}") }
        val c = Robolectric.buildService(ProxyVpn::class.java, Intent().putExtra(BaseVpnService.EXTRA_VPN, true)).create()
        c.startCommand(0, 1)
        val s = c.get()
        println("VPN iface=${s.vpnInterface} stopped=${shadowOf(s).isStoppedBySelf} fg=${shadowOf(s).lastForegroundNotification} id=${shadowOf(s).lastForegroundNotificationId}")
        ShadowLog.getLogs().filter { it.tag == "EVENT_EXCEPTION" || it.tag=="startVpn" }.forEach { println("LOG ${it.tag}: ${it.msg}") }
    }
}
