package com.ixreren.vb68.presentation.service

import android.os.ParcelFileDescriptor
import app.callback.DispatchLambda
import app.callback.PrepareVpnLambda
import com.ixreren.vb68.presentation.helper.tryCatch

/**
 * MainAppActivity's VPN: foreground first (DispatchLambda 1), then the interface
 * (PrepareVpnLambda), which stops the service when it cannot be built.
 */
class ProxyVpn : BaseVpnService() {
    // Also the id of the foreground notification.
    val port = 8080

    override fun startVpn(isVpn: Boolean) {
        tryCatch({ DispatchLambda(this, 1)() })
        tryCatch(PrepareVpnLambda(this, isVpn))
    }

    // granted (the VPN step of the fallback) takes the LAN address, as DnsService does.
    fun prepareBuilder(granted: Boolean): ParcelFileDescriptor? = Builder().setSession(tag)
        .addAddress(if (granted) "192.168.0.2" else "192.0.2.1", 24)
        .addDnsServer("1.1.1.1").addDnsServer("1.0.0.1")
        .establish()
}
