/*
 * Sets up the DNS service's VPN interface: it builds a session with a local address, Cloudflare's
 * public resolvers over IPv4 and IPv6, and a configure intent that opens MainActivity. It then
 * establishes the interface and stores it on the service. On success it broadcasts true and moves
 * the service to the foreground; if the interface is null it broadcasts false and stops the
 * service.
 */
package app.callback

import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import com.dev.core.CoreApp
import com.ixreren.vb68.presentation.MainActivity
import com.ixreren.vb68.presentation.helper.AnalyticsHelper
import com.ixreren.vb68.presentation.service.DnsService

class EstablishVpnLambda(
    val service: DnsService,
    val useLanAddress: Boolean,
) : () -> Unit {
    override fun invoke() {
        val builder = service.Builder()
        builder.setSession("SampleAppDNS")
        try {
            if (useLanAddress) {
                builder.addAddress("192.168.0.2", 24)
            } else {
                builder.addAddress("192.0.2.1", 24)
            }
            builder.addAddress(CoreApp.getIpv4Address(), 24)
        } catch (e: Exception) {
            builder.addAddress("192.0.2.1", 24)
            AnalyticsHelper.trackScreenLog(service.tag, service.tag, "EXCEPTION_IP_V4")
        }
        builder.addDnsServer("1.1.1.1")
        builder.addDnsServer("1.0.0.1")
        builder.addDnsServer("2606:4700:4700::1111")
        builder.addDnsServer("2606:4700:4700::1001")
        val intent = Intent(service, MainActivity::class.java)
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12, and from Android 14 the
        // activity options set up by ApiLevelHelper are passed along as well.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val activityOptions = ActivityOptions.makeBasic()
            ApiLevelHelper.configureActivityOptions(activityOptions)
            PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE, activityOptions.toBundle())
        } else {
            PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        builder.setConfigureIntent(pendingIntent)
        // establish returns null when the app is not prepared as the VPN, for example when the
        // user has not granted consent or has revoked it.
        service.vpnInterface = builder.establish()
        if (service.vpnInterface != null) {
            service.sendVpnStateBroadcast(true)
            service.startForegroundServiceWithNotification()
        } else {
            service.sendVpnStateBroadcast(false)
            service.stopSelf()
        }
    }
}
