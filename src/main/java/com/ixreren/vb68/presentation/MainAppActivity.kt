/*
 * Hosts one MainFragment and reacts to the URL events that WebViewModel emits. Each new URL is
 * stored in AppCache and then either opened through launchLoadUrlCoroutine or held behind an
 * update dialog. That dialog is built from the cached fetch model, whose APK link and name are
 * AES-decrypted. When every link fails, typeNet moves from NONE to DNS and then to VPN. The page
 * is then reloaded through the view model or the VPN is restarted, depending on whether ProxyVpn
 * is running. The base class's network callbacks reload the page or start DNS according to flags
 * kept in AppCache.
 */
package com.ixreren.vb68.presentation

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.presentation.actions.launchLoadUrlCoroutine
import com.dev.core.common.service.TypeStatusNet
import com.dev.core.data.local.AppCache
import com.dev.core.ui.BaseCoreFragment
import com.dev.core.ui.MainFragment
import com.dev.core.utils.AESEncryption
import com.dev.core.utils.d
import com.dev.core.utils.isMyServiceRunning
import com.google.gson.Gson
import com.u888.attachmentpicker.ui.extension.tryCatch
import com.ixreren.vb68.R
import com.ixreren.vb68.databinding.ActivityMainAppBinding
import com.ixreren.vb68.databinding.DialogActionUpdateBinding
import com.ixreren.vb68.presentation.base.BaseMActivity
import com.ixreren.vb68.presentation.helper.baseDialog
import com.ixreren.vb68.presentation.service.ProxyVpn
import com.ixreren.vb68.presentation.viewmodel.WebViewModel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainAppActivity : BaseMActivity<ActivityMainAppBinding>() {
    private val tag = MainAppActivity::class.java.simpleName

    /**
     * Held as a single instance so that initFragment always returns the same fragment object.
     */
    internal val mainFragment = MainFragment()
    private val mainViewModel by viewModel<WebViewModel>()

    private val aesEncryption: AESEncryption by inject()

    /**
     * Holds the last URL received from urlFlow; the update dialog's cancel button reopens this
     * value, so it must be set before showUpdateDialog runs.
     */
    internal var url = ""

    override var containerLayoutId: Int = R.id.layout_container

    override fun initFragment(): Array<BaseCoreFragment<*>> = arrayOf(mainFragment)

    override fun setFragmentManager(): FragmentManager {
        return supportFragmentManager
    }

    /**
     * Returns an empty string both for null input and when decryption throws, so a bad cached
     * value never throws out of showUpdateDialog's arguments.
     */
    fun decryptString(data: String?): String {
        return data?.let {
            kotlin.runCatching {
                aesEncryption.decrypt(it)
            }.getOrDefault("")
        } ?: ""
    }

    fun openWebUrl(url: String) {
        // Because this runs in lifecycleScope, it is cancelled if the activity is destroyed before
        // checkUrlActive returns.
        lifecycleScope.launch {
            // Loads the mobile host when it answers, else the original address
            launchLoadUrlCoroutine(checkUrlActive(url) ?: url, this@MainAppActivity)
        }
    }

    fun getWebViewModel(): WebViewModel {
        return mainViewModel
    }

    private suspend fun checkUrlActive(url: String) = getWebViewModel().checkUrlActive(url)

    /**
     * Each flow needs its own coroutine because collect suspends for as long as its flow is
     * active; a second collect in the same launch would never start.
     */
    private fun observeViewModel() {
        lifecycleScope.launch {
            getWebViewModel().urlFlow.collect { handleUrlChange(it) }
        }
        lifecycleScope.launch {
            getWebViewModel().urlErrorFlow.collect { handleUrlErrors() }
        }
        lifecycleScope.launch {
            getWebViewModel().urlCheckFlow.collect { checkUrlActive(it) }
        }
    }

    /**
     * Example: a null model opens the URL at once. With is_update "1", no stored cancel and
     * version_code "5", the dialog is shown, and it is cancelable when force_update is "0". A
     * version_code of "abc" throws NumberFormatException, which is caught, and the URL is opened.
     */
    private fun handleUrlChange(url: String) {
        this.url = url
        // Clears the DNS and VPN flags whenever ProxyVpn is not running, so that later network
        // callbacks do not act on a tunnel that is gone.
        if (!isMyServiceRunning(ProxyVpn::class.java)) {
            AppCache.setDns(false)
            AppCache.setVPN(false)
        }
        AppCache.saveLinkOld(url)
        Log.d(tag, "Observer URL: $url")
        val model = AppCache.dataFetchCache()
        d("applyDataCache", Gson().toJson(model))
        if (model == null) {
            openWebUrl(url)
        } else if (model.is_update != "0" && !AppCache.isCancelUpdate()) {
            try {
                // only offer the update for a version code above 2
                if (2L < model.version_code.toLong()) {
                    if (model.is_update != "0") {
                        showUpdateDialog(
                            decryptString(model.link_apk),
                            decryptString(model.apk_name),
                            model.force_update == "0"
                        )
                    } else {
                        openWebUrl(url)
                    }
                } else {
                    openWebUrl(url)
                }
            } catch (e: Exception) {
                openWebUrl(url)
            }
        } else {
            openWebUrl(url)
        }
    }

    /**
     * The first failure, while typeNet is still NONE, selects DNS. Later failures select VPN and
     * set the VPN flag in AppCache. After switching, the page is reloaded if ProxyVpn runs,
     * otherwise restartVpn is called.
     */
    private fun handleUrlErrors() {
        // When the VPN mode is already selected, running and flagged, the mode stays as it is and
        // only a reload is requested.
        if (typeNet == TypeStatusNet.VPN && isMyServiceRunning(ProxyVpn::class.java) && AppCache.isStartVPN()) {
            getWebViewModel().loadUrl()
            d(tag, "all link error when open vpn: ")
        } else {
            // switch to DNS when no network type is set yet, otherwise to VPN
            typeNet = if (typeNet == TypeStatusNet.NONE) {
                TypeStatusNet.DNS
            } else {
                // If ProxyVpn is running with the VPN flag set, it is reused with a reload; if it
                // runs without that flag, stopDnsService is called before the switch to VPN.
                if (isMyServiceRunning(ProxyVpn::class.java)) {
                    if (AppCache.isStartVPN()) {
                        getWebViewModel().loadUrl()
                    } else {
                        stopDnsService()
                    }
                }
                AppCache.setVPN(true)
                TypeStatusNet.VPN
            }
            if (isMyServiceRunning(ProxyVpn::class.java)) {
                getWebViewModel().loadUrl()
            } else {
                restartVpn()
            }
        }
    }

    /**
     * The cancel button is shown only when isCancelable is true. Even then, setCancelable(false)
     * blocks dismissal by back press or an outside tap, so a choice must be made.
     */
    fun showUpdateDialog(url: String, apkName: String, isCancelable: Boolean) {
        val binding = DialogActionUpdateBinding.inflate(layoutInflater)
        val builder = AlertDialog.Builder(this, R.style.TransparentDialog)
        builder.setView(binding.root)
        val dialog = builder.create()
        dialog.baseDialog(true)

        binding.apply {
            textProgress.setOnClickListener {
                // Starts the APK download and then closes every activity in the task through
                // finishAffinity.
                downloadApkFile(url, apkName)
                dialog.dismiss()
                finishAffinity()
            }
            textCancel.visibility = if (isCancelable) View.VISIBLE else View.GONE
            line.visibility = if (isCancelable) View.VISIBLE else View.GONE
            textCancel.setOnClickListener {
                // Stores the refusal in AppCache, so handleUrlChange's isCancelUpdate check skips
                // the dialog on later URL events.
                AppCache.setCancelUpdate(true)
                dialog.dismiss()
                openWebUrl(this@MainAppActivity.url)
            }
        }
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts collecting the view model flows once per creation; tryCatch wraps the call so an
        // error there does not escape onCreate.
        tryCatch({ observeViewModel() })
    }

    override fun loadDataAfterNotification() {
        super.loadDataAfterNotification()
        // The VPN is restarted only when isStartFromMain holds.
        if (isStartFromMain()) {
            restartVpn()
        }
    }

    override fun loadDataListenerNetwork(isNetworkAvailable: Boolean, type: String) {
        super.loadDataListenerNetwork(isNetworkAvailable, type)
        if (isNetworkAvailable) {
            // When the type string is "VPN", a running ProxyVpn triggers a reload if
            // isStartFromMain holds and sets the DNS flag.
            if (type == "VPN") {
                //check dns
                if (isMyServiceRunning(ProxyVpn::class.java)) {
                    d(tag, "DNS INTERNET")
                    if (isStartFromMain()) {
                        getWebViewModel().loadUrl()
                    }
                    AppCache.setDns(true)
                }

            } else {
                // check vpn
                d(tag, "NOT VPN")
                if (isStartFromMain()) {
                    // On Android P, a running ProxyVpn is reused with a reload. Otherwise the
                    // stored flags decide: the VPN flag runs runDns(true) and clears the DNS flag,
                    // while the DNS flag alone runs runDns().
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && isMyServiceRunning(ProxyVpn::class.java)) {
                        if (isStartFromMain()) {
                            getWebViewModel().loadUrl()
                        }
                        AppCache.setDns(true)
                    } else {
                        if (AppCache.isStartVPN()) {
                            runDns(true)
                            AppCache.setDns(false)
                        } else if (AppCache.isStartDns()) {
                            runDns()
                        }
                    }
                }
            }
        } else {
            try {
                // Without a network, the view model is asked to check connectivity; any exception
                // from that call is dropped.
                getWebViewModel().checkInternet()
            } catch (ex: Exception) {

            }
            d(tag, "NOT INTERNET")
        }
    }
}
