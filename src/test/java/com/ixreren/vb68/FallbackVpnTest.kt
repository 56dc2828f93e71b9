/*
 * Exercises the fallback when every site link fails: MainActivity starts DnsService, first in DNS
 * mode and later in VPN mode, and reloads when a VPN comes up. Network changes are faked through
 * the shadow ConnectivityManager's callbacks, and service starts are read from the application
 * shadow. The running-service list is set by hand to steer the restart.
 */
package com.ixreren.vb68

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.dev.core.data.local.AppCache
import com.ixreren.vb68.NetKit.loaded
import com.ixreren.vb68.NetKit.pump
import com.ixreren.vb68.presentation.service.BaseVpnService
import com.ixreren.vb68.presentation.service.DnsService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
class FallbackVpnTest {
    private val s = NetKit.Server()

    @After
    fun tearDown() = NetKit.tearDown(s)

    // Job 11: all links fail -> DnsService (consent, DNS mode, then VPN mode); network loss/VPN up and the notification answer restart or reload.
    @Test
    fun allLinksFailingStartDnsThenVpnAndReload() {
        s.configs[""] = NetKit.model("link_backup" to """["${s.link("www.site.test", "/down")}"]""")
        s.down += "/down"
        s.serveConfig()
        // Without the notification grant the activity asks for it; that request is captured here
        // so it can be answered later.
        val a = NetKit.main(grant = false)
        val notificationAsk = shadowOf(a).nextStartedActivityForResult
        val app = shadowOf(NetKit.app)
        val cm = a.getSystemService(ConnectivityManager::class.java)
        val am = shadowOf(a.getSystemService(ActivityManager::class.java))
        fun network(vpn: Boolean, up: Boolean) {
            // VPN and Wi-Fi each get their own network object, told apart only by transport type.
            val n = ShadowNetwork.newInstance(if (vpn) 7 else 8)
            shadowOf(cm).setNetworkCapabilities(n, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addTransportType(if (vpn) NetworkCapabilities.TRANSPORT_VPN else NetworkCapabilities.TRANSPORT_WIFI)
            })
            shadowOf(cm).networkCallbacks.forEach { if (up) it.onAvailable(n) else it.onLost(n) }
        }
        // Waits for the next DnsService start and returns its EXTRA_VPN flag; a missing extra
        // reads as true.
        fun nextIsVpn(): Boolean {
            var i: Intent? = null
            pump("DnsService start") { i = app.nextStartedService; i?.component?.className == DnsService::class.java.name }
            return i!!.getBooleanExtra(BaseVpnService.EXTRA_VPN, true)
        }
        fun heads() = s.log.count { it == "HEAD /down" }

        network(vpn = false, up = false)
        var consent: ShadowActivity.IntentForResult? = null
        pump("VPN consent") { consent = shadowOf(a).nextStartedActivityForResult; consent != null }
        assertEquals(null, consent!!.intent.action)
        // Answers the consent screen with RESULT_OK. The first start must then be in DNS mode,
        // after one probe of /down and with no page loaded.
        assertTrue(a.activityResultRegistry.dispatchResult(consent!!.requestCode, Activity.RESULT_OK, null))
        assertFalse(nextIsVpn())
        assertEquals(1, heads())
        assertNull(loaded(a))
        // From here VpnService.prepare returns null, which means consent is already held.
        ShadowVpnService.setPrepareResult(null)

        app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        a.onRequestPermissionsResult(notificationAsk.requestCode, arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Answering the notification request brings a DNS-mode start, then a VPN-mode start, and
        // sets the VPN flag.
        assertFalse(nextIsVpn())
        assertTrue(nextIsVpn())
        pump("vpn flag") { AppCache.isStartVPN() }

        // DnsService is listed as running. The VPN coming up must then show the load-error toast
        // and probe /down at least twice more.
        am.setServices(listOf(ActivityManager.RunningServiceInfo().apply { service = ComponentName(a, DnsService::class.java) }))
        val before = heads()
        network(vpn = true, up = true)
        pump("reload") { ShadowToast.getTextOfLatestToast() == "load error vpn" && heads() > before + 1 }
        // With the service no longer listed, the next start must be in VPN mode.
        am.setServices(emptyList())
        assertTrue(nextIsVpn())
    }
}
