package com.ixreren.vb68.presentation.service

import android.content.Intent
import app.callback.DispatchLambda
import app.callback.EstablishVpnLambda
import app.callback.ExceptionLogLambda
import com.ixreren.vb68.presentation.helper.tryCatch

/**
 * A VPN that only forces Cloudflare DNS (EstablishVpnLambda); isVpn picks the LAN address.
 */
class DnsService : BaseVpnService() {
    override fun startVpn(isVpn: Boolean) = tryCatch(EstablishVpnLambda(this, isVpn), tag, ExceptionLogLambda(this, 1))

    fun startForegroundServiceWithNotification() = tryCatch({ DispatchLambda(this, 0)() }, tag, ExceptionLogLambda(this, 0))

    fun sendVpnStateBroadcast(up: Boolean) = sendBroadcast(Intent("$packageName.VPN_STATE").setPackage(packageName).putExtra("up", up))
}
