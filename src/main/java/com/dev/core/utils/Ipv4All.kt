/*
 * Finds the device's current IP address as text by asking the connectivity service which transport
 * the active network uses and then reading an address from a source picked for that transport.
 * Wi-Fi reads the integer address held by WifiManager and turns it into bytes. Ethernet,
 * Bluetooth, cellular and other transports walk the NetworkInterface list in enumeration order,
 * filtering by interface name or by a predicate, and take the first match. The companion helpers
 * return "" when nothing matches or when they catch an exception. getWifiMore converts the Wi-Fi
 * integer separately and returns null on failure.
 */
package com.dev.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import java.math.BigInteger
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.UnknownHostException
import java.nio.ByteOrder
import java.util.Collections

class Ipv4All {
    
    fun getIPAddress(context: Context): String {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 23 the active Network's capabilities are checked; older releases fall back to
        // the NetworkInfo type constants, with the same mapping from transport to helper.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            // No active network, or no capabilities for it, gives "" at once.
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return ""
            // Branches are tried in order, so a network that reports both Wi-Fi and cellular
            // transports takes the Wi-Fi branch.
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                    getWifiAddress(context)
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                    // Takes the first non-loopback IPv4 address of any interface in enumeration
                    // order, not only the cellular one.
                    findMatchingAddress { it is Inet4Address && !it.isLoopbackAddress }
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {
                    getEthernetOrWlanAddress()
                }
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> {
                    getBluetoothAddress()
                }
                else -> {
                    // Any address family matches here, so an IPv6 address can be returned; loopback
                    // and link-local addresses are skipped.
                    findMatchingAddress { !it.isLoopbackAddress && !it.isLinkLocalAddress }
                }
            }
        } else {
            // With no active network the result is "", matching the newer branch.
            val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return ""
            when (activeNetworkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> {
                    getWifiAddress(context)
                }
                ConnectivityManager.TYPE_MOBILE -> {
                    findMatchingAddress { it is Inet4Address && !it.isLoopbackAddress }
                }
                ConnectivityManager.TYPE_ETHERNET -> {
                    getEthernetOrWlanAddress()
                }
                ConnectivityManager.TYPE_BLUETOOTH -> {
                    getBluetoothAddress()
                }
                else -> {
                    findMatchingAddress { !it.isLoopbackAddress && !it.isLinkLocalAddress }
                }
            }
        }
    }

    /**
     * For example, after the byte swap a value whose leading octet is 0 (such as 0) gives
     * toByteArray() fewer than 4 bytes. getByAddress then throws UnknownHostException, which is
     * swallowed, and null is returned.
     */
    fun getWifiMore(context: Context):String?{
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var address = wifiManager.connectionInfo.ipAddress
        // Swaps the byte order only on little-endian hardware, so the bytes built below run in the
        // same order whatever the CPU.
        address = if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) Integer.reverseBytes(address) else address
        // toByteArray() gives the minimal two's-complement form. A negative int still gives
        // exactly 4 bytes through sign extension, but a positive int with a zero top byte gives
        // fewer.
        val addrBytes = BigInteger.valueOf(address.toLong()).toByteArray()
        var addr: InetAddress? = null
        try {
            addr = InetAddress.getByAddress(addrBytes)
        } catch (ignored: UnknownHostException) {
        }
        return addr?.hostAddress
    }

    companion object {

        private fun getBluetoothAddress(): String {
            try {
                for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    // Only interfaces whose name starts with "bt" are searched. The first
                    // non-loopback IPv4 address of the first such interface wins.
                    if (networkInterface.name.startsWith("bt")) {
                        for (inetAddress in Collections.list(networkInterface.inetAddresses)) {
                            if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                                return inetAddress.hostAddress
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return ""
        }

        private fun getEthernetOrWlanAddress(): String {
            try {
                for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    // Matches on displayName by substring, so any interface whose display name
                    // contains "eth" or "wlan" qualifies. The first qualifying interface, in
                    // enumeration order, that has a non-loopback IPv4 address supplies the result.
                    if (networkInterface.displayName.contains("eth")
                        || networkInterface.displayName.contains("wlan")
                    ) {
                        for (inetAddress in Collections.list(networkInterface.inetAddresses)) {
                            if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                                return inetAddress.hostAddress
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return ""
        }

        /**
         * Tests each address of each interface against the predicate in enumeration order and
         * returns the first hit. Any exception during the walk ends the search with "".
         */
        private fun findMatchingAddress(predicate: (InetAddress) -> Boolean): String {
            try {
                for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (inetAddress in Collections.list(networkInterface.inetAddresses)) {
                        if (predicate(inetAddress)) {
                            return inetAddress.hostAddress
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignore
            }
            return ""
        }

        private fun getWifiAddress(context: Context): String {
            try {
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // Example on a little-endian device: 0x0101A8C0 gives the bytes 01 01 A8 C0, and
                // reversing them yields 192.168.1.1.
                val ip = wifiManager.connectionInfo.ipAddress
                // Zero is treated as having no Wi-Fi address and returns "" before any conversion.
                if (ip == 0) return ""
                val bytes = BigInteger.valueOf(ip.toLong()).toByteArray()
                if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
                    bytes.reverse()
                }
                // If the top byte of ip is 0, the array is shorter than 4 bytes and getByAddress
                // throws. The catch below turns that into "".
                return InetAddress.getByAddress(bytes).hostAddress ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        }
    }


}
