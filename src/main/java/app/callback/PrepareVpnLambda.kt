/*
 * A no-argument callback that, for index 0, builds the VPN interface on the ProxyVpn it holds and
 * stops the VPN if building fails. The only public constructor passes index 0, so no other index
 * can be created from outside; granted goes to prepareBuilder unchanged.
 */
package app.callback

import android.content.ComponentCallbacks
import android.util.Log
import com.ixreren.vb68.presentation.service.ProxyVpn

class PrepareVpnLambda private constructor(
    val index: Int,
    val host: ComponentCallbacks,
    val granted: Boolean,
) : () -> Unit {

    /**
     * Index 0 builds the VPN interface.
     */
    constructor(vpn: ProxyVpn, granted: Boolean) : this(0, vpn, granted)

    override fun invoke() {
        when (index) {
            0 -> {
                val vpn = host as ProxyVpn
                // A null interface means the builder failed, so the VPN is stopped.
                vpn.vpnInterface = vpn.prepareBuilder(granted)
                if (vpn.vpnInterface != null) {
                    Log.d("startVpn", "success")
                } else {
                    vpn.stopVpn()
                }
            }
        }
    }
}
