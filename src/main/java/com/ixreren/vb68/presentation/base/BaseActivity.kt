package com.ixreren.vb68.presentation.base

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.webkit.ValueCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.permissions.CameraPermissions
import com.dev.core.common.service.TypeStatusNet
import com.dev.core.utils.d
import com.ixreren.vb68.presentation.helper.tryCatch
import com.ixreren.vb68.presentation.service.BaseVpnService
import com.ixreren.vb68.presentation.service.DnsService
import com.ixreren.vb68.presentation.viewmodel.WebViewModel
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener
import com.u888.attachmentpicker.AttachmentPicker
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Start-up (notification permission, then the internet check that loads the site), the network
 * watch and the DNS/VPN fallback service, and web file upload through the attachment picker.
 */
abstract class BaseActivity : AppCompatActivity(), AttachmentPicker.ResultHandler {
    var typeNet = TypeStatusNet.NONE

    // Cleared after one delivery, so a later picker result cannot reach an old callback.
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    // The fallback VPN this screen drives.
    open val vpnClass: Class<out BaseVpnService> = DnsService::class.java

    // The same instance as the subclass's viewModel() (same store and class).
    private val startViewModel: WebViewModel by viewModel()

    private var vpnIntent: Intent? = null
    private val vpnConsent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) vpnIntent?.let(::startService)
    }
    private val notificationAnswer =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { loadDataAfterNotification() }

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = onNetwork(network, true)
        override fun onLost(network: Network) = onNetwork(network, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tryCatch({ getSystemService(ConnectivityManager::class.java)?.registerDefaultNetworkCallback(networkCallback) })
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationAnswer.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            loadDataAfterNotification()
        }
    }

    override fun onDestroy() {
        tryCatch({ getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(networkCallback) })
        super.onDestroy()
    }

    private fun onNetwork(network: Network, available: Boolean) {
        val vpn = getSystemService(ConnectivityManager::class.java)?.getNetworkCapabilities(network)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        runOnUiThread { loadDataListenerNetwork(available, if (vpn) "VPN" else "NET") }
    }

    // True once a link failure has moved this screen onto the DNS/VPN fallback.
    fun isStartFromMain() = typeNet != TypeStatusNet.NONE

    // The first load: check the internet, which loads the site when it is reachable.
    open fun loadDataAfterNotification() {
        startViewModel.checkInternet()
    }

    open fun loadDataListenerNetwork(isNetwork: Boolean, type: String) {
        d(javaClass.simpleName, "network available=$isNetwork type=$type")
    }

    // isVpn: the VPN step of the fallback (LAN address); the user's consent is asked first.
    fun runDns(isVpn: Boolean = false) {
        val intent = Intent(this, vpnClass).putExtra(BaseVpnService.EXTRA_VPN, isVpn)
        val consent = VpnService.prepare(this)
        if (consent == null) {
            startService(intent)
        } else {
            vpnIntent = intent
            vpnConsent.launch(consent)
        }
    }

    // A new interface replaces the running one, in the mode typeNet has reached.
    fun restartVpn() = runDns(typeNet == TypeStatusNet.VPN)

    fun stopDnsService() {
        startService(Intent(this, vpnClass).setAction(BaseVpnService.ACTION_STOP))
    }

    override fun onAttachmentPickingResult(attachmentUris: Array<Uri>) {
        // An empty pick is passed on as null rather than an empty array.
        filePathCallback?.onReceiveValue(if (attachmentUris.isEmpty()) null else attachmentUris)
        filePathCallback = null
    }

    // The picker opens whatever the answer; the system prompt shows without a rationale.
    fun checkAndRequestPermissions() {
        Dexter.withContext(this).withPermissions(*CameraPermissions())
            .withListener(object : BaseMultiplePermissionsListener() {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) =
                    AttachmentPicker.Creator().multiPickLimit(5).create()
                        .show(supportFragmentManager, "AttachmentPickerBottomSheet")

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>,
                    token: PermissionToken
                ) = token.continuePermissionRequest()
            }).check()
    }
}
