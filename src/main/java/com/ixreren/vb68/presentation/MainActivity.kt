/*
 * Hosts a single WebView whose address comes from WebViewModel: each emitted URL is stored, cached
 * server config in AppCache decides whether an update dialog comes first, and the page then loads
 * through openMobileUrl, which prefers an "m." host when it answers. When the view model reports
 * that every URL failed, handleUrlErrors moves typeNet from NONE to DNS and then to VPN, either
 * reloading through the view model or restarting the VPN. Network-change callbacks from the base
 * activity start or reuse DnsService according to the cached start flags. The decrypted link lists
 * and showBottom live in the companion object and are rewritten on each URL change. onCreate must
 * run initView before the other setup steps, because they all read binding and webView.
 */
package com.ixreren.vb68.presentation

import android.app.DownloadManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.dev.core.common.loading.LoadingIndicatorView
import com.dev.core.common.service.TypeStatusNet
import com.dev.core.common.webview.DownloadWebView
import com.dev.core.common.webview.PermissionManager
import com.dev.core.data.local.AppCache
import com.dev.core.utils.AESEncryption
import com.dev.core.utils.d
import com.dev.core.utils.isMyServiceRunning
import com.dev.core.utils.toArrayListUsingJson
import com.google.gson.Gson
import com.ixreren.vb68.R
import com.ixreren.vb68.databinding.ActivityMainBinding
import com.ixreren.vb68.databinding.DialogActionUpdateBinding
import com.ixreren.vb68.presentation.base.BaseActivity
import com.ixreren.vb68.presentation.helper.baseDialog
import com.ixreren.vb68.presentation.helper.showAction
import com.ixreren.vb68.presentation.helper.tryCatch
import com.ixreren.vb68.presentation.service.DnsService
import com.ixreren.vb68.presentation.viewmodel.WebViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.presentation.actions.InternetCheckLambda
import app.presentation.actions.MainActionLambda
import app.presentation.actions.MainWebChromeClient
import java.net.HttpURLConnection
import java.net.URL

class MainActivity : BaseActivity() {

    /**
     * Assigned in initView; ObserverOnBackPressedCallback reads it, so Back must not arrive before
     * setup.
     */
    lateinit var webView: WebView
    internal var _binding: ActivityMainBinding? = null
    /**
     * Non-null view of _binding; it throws if used before initView inflates the layout.
     */
    internal val binding get() = _binding!!
    var loadingIndicator: LoadingIndicatorView? = null
    var imageMain: AppCompatImageView? = null
    var layoutParent: RelativeLayout? = null
    var layoutDetail: ConstraintLayout? = null
    /**
     * Bottom navigation bar; its visibility depends on showBottom, the keyboard and the
     * orientation.
     */
    var vBottom: LinearLayout? = null

    var isDataLoaded = false

    var isRestoring = false

    var decorView: View? = null

    var isPaused = false

    internal val TAG = "MainActivity"

    val webViewModel: WebViewModel by viewModel()

    val downloadWebView: DownloadWebView by inject<DownloadWebView>()

    private val aesEncryption: AESEncryption by inject<AESEncryption>()

    /**
     * Set once when the activity object is constructed, not on each resume.
     */
    var startTime = System.currentTimeMillis()

    /**
     * Last URL emitted by the view model; the Home button and the update dialog reload it.
     */
    var currentUrl = ""

    /**
     * Returns url when a GET to it answers with a status in 200..300, otherwise null. For example,
     * 200 gives url, while 404 or a timeout after 5000 ms gives null. Any exception is logged and
     * yields null, so callers only need a null check.
     */
    internal suspend fun checkUrlActive(url: String): String? {
        var activeUrl: String? = null
        try {
            val urlObj = URL(url)
            val connection = withContext(Dispatchers.IO) { urlObj.openConnection() } as? HttpURLConnection
            if (connection != null) {
                connection.requestMethod = "GET"
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.connect()
                val responseCode = connection.responseCode
                val isActive = responseCode in 200..300
                connection.disconnect()
                Log.d("WebRepository", "$url: $isActive")
                if (isActive) {
                    activeUrl = url
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking URL: $url", e)
        }
        return activeUrl
    }

    internal fun goBackIfPossible(view: WebView) {
        if (view.canGoBack()) {
            view.goBack()
        }
    }

    /**
     * Applies the cached server config for a newly emitted URL, then either opens the site or
     * shows the update dialog, which opens it later.
     */
    internal fun handleUrlChange(url: String) {
        currentUrl = url
        // With DnsService stopped, the cached DNS and VPN flags are reset so the cache matches the
        // service state.
        if (!isMyServiceRunning(DnsService::class.java)) {
            AppCache.setDns(false)
            AppCache.setVPN(false)
        }
        AppCache.saveLinkOld(url)
        Log.d(TAG, "Observer URL: $url")
        val data = AppCache.dataFetchCache()
        d("applyDataCache", Gson().toJson(data))
        // Without cached config there is nothing to apply, so the site opens at once.
        if (data == null) {
            openMobileUrl(url)
        } else {
            // The flag is inverted: a value of "0" shows the bar, and any other value hides it.
            showBottom = data.show_view_bottom == "0"
            vBottom?.visibility = if (showBottom) View.VISIBLE else View.GONE
            // Each list is decrypted and then parsed; decryptString turns a null or undecryptable
            // value into an empty string first.
            linkOpenBrowser = decryptString(data.link_open_browser).toArrayListUsingJson()
            linkOpenBrowserDetail = decryptString(data.link_open_browser_detail).toArrayListUsingJson()
            linkOpenTabAgent = decryptString(data.link_open_tab_agent).toArrayListUsingJson()
            linkOpenTabDetailAgent = decryptString(data.link_open_tab_detail_agent).toArrayListUsingJson()
            linkOpenTabNoneAgent = decryptString(data.link_open_tab_none_agent).toArrayListUsingJson()
            linkOpenTabDetailNoneAgent =
                decryptString(data.link_open_tab_detail_none_agent).toArrayListUsingJson()
            d("applyDataCache 11", linkOpenTabDetailNoneAgent)
            d("applyDataCache 12", linkOpenTabNoneAgent)
            // The update path runs only when the server flags an update and the user hasn't
            // pressed Cancel in an earlier dialog.
            if (data.is_update != "0" && !AppCache.isCancelUpdate()) {
                try {
                    // Offer the update only when the server has a newer version code
                    if (2L < data.version_code.toLong()) {
                        if (data.is_update != "0") {
                            // A force_update of "0" makes the dialog cancelable; no page loads
                            // here, because the dialog's buttons open the site.
                            showUpdateDialog(
                                decryptString(data.link_apk),
                                decryptString(data.apk_name),
                                data.force_update == "0"
                            )
                        } else {
                            openMobileUrl(url)
                        }
                    } else {
                        openMobileUrl(url)
                    }
                } catch (e: Exception) {
                    openMobileUrl(url)
                }
            } else {
                openMobileUrl(url)
            }
        }
    }

    /**
     * Escalates the connection mode after every URL failed: NONE moves to DNS, and any other mode
     * forces VPN, stopping DnsService first unless a VPN start is recorded. It then reloads
     * through the view model if DnsService is running, otherwise it calls restartVpn.
     */
    internal fun handleUrlErrors() {
        // When already on VPN, with the service up and a VPN start recorded, it only retries
        // loading and keeps the mode.
        if (typeNet == TypeStatusNet.VPN &&
            isMyServiceRunning(DnsService::class.java) &&
            AppCache.isStartVPN()
        ) {
            Toast.makeText(this, "load error vpn", Toast.LENGTH_SHORT).show()
            webViewModel.loadUrl()
            Log.d(TAG, "all link error when open vpn: ")
        } else {
            if (typeNet == TypeStatusNet.NONE) {
                typeNet = TypeStatusNet.DNS
            } else {
                if (isMyServiceRunning(DnsService::class.java)) {
                    if (AppCache.isStartVPN()) {
                        webViewModel.loadUrl()
                    } else {
                        stopDnsService()
                    }
                }
                AppCache.setVPN(true)
                typeNet = TypeStatusNet.VPN
            }
            if (isMyServiceRunning(DnsService::class.java)) {
                Toast.makeText(this, "load error dns", Toast.LENGTH_SHORT).show()
                webViewModel.loadUrl()
            } else {
                restartVpn()
            }
        }
    }

    /**
     * Swaps the start image for the content layout once loading ends.
     */
    fun hideLoading() {
        loadingIndicator?.stopAnimating()
        imageMain?.visibility = View.GONE
        layoutDetail?.visibility = View.VISIBLE
    }

    /**
     * Home reloads currentUrl, which stays empty until the view model emits a URL.
     */
    internal fun initActions() {
        binding.ivForward.setOnClickListener {
            if (binding.webView.canGoForward()) binding.webView.goForward()
        }
        binding.ivGoback.setOnClickListener { goBackIfPossible(binding.webView) }
        binding.ivRefresh.setOnClickListener { binding.webView.reload() }
        binding.ivHome.setOnClickListener { binding.webView.loadUrl(currentUrl) }
    }

    /**
     * Inflates the binding and assigns webView and the layout fields, which every later setup step
     * reads.
     */
    internal fun initView() {
        _binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        webView = binding.webView
        layoutDetail = binding.layoutDetail
        imageMain = binding.imageM
        layoutParent = binding.layoutParent
        imageMain?.visibility = View.VISIBLE
        layoutDetail?.visibility = View.GONE
        vBottom = binding.vBottom
        decorView = window.decorView

        // Hides the bottom bar while the keyboard is shown
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val imeVisible = decorView?.let {
                ViewCompat.getRootWindowInsets(it)?.isVisible(WindowInsetsCompat.Type.ime())
            } ?: false
            val isLandscape =
                resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // The bar shows only when all three hold: showBottom is set, no keyboard is shown and
            // the screen is in portrait. A focused text field in portrait therefore hides it.
            vBottom?.visibility =
                if (showBottom && !imeVisible && !isLandscape) View.VISIBLE else View.GONE
        }
        decorView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.acceptThirdPartyCookies(webView)
        downloadWebView.setSettingsWebView(webView, true, true, false)
        val permissionManager = PermissionManager(this)
        webView.webViewClient = MainWebViewClient(this)
        webView.webChromeClient = MainWebChromeClient(this, permissionManager)
        layoutParent?.setBackgroundColor(Color.BLACK)

        // Starts invisible (alpha 0) and is sized as a square of twice its radius, centred in
        // layoutParent.
        val indicator = LoadingIndicatorView(this, 40.0f)
        indicator.alpha = 0.0f
        val params = RelativeLayout.LayoutParams(
            (indicator.radius * 2.0f).toInt(),
            (indicator.radius * 2.0f).toInt()
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        indicator.layoutParams = params
        loadingIndicator = indicator
        layoutParent?.addView(indicator)
        // Animation starts right away, and hideLoading stops it.
        loadingIndicator?.takeIf { !it.isAnimating }?.startAnimating()
    }

    /**
     * Routes view model events: a new URL, all URLs failing, and loss of internet, which also ends
     * the loading state.
     */
    internal fun observeViewModel() {
        webViewModel.urlLiveData.observe(this) { url ->
            handleUrlChange(url)
        }
        webViewModel.allUrlError.observe(this) {
            handleUrlErrors()
        }
        webViewModel.errorInternet.observe(this) {
            hideLoading()
            InternetCheckLambda(this)(it)
        }
    }

    internal fun observerOnBackPressed() {
        onBackPressedDispatcher.addCallback(this, ObserverOnBackPressedCallback(this))
    }

    /**
     * Starts the indicator only when it is idle, so repeated calls don't call startAnimating
     * again.
     */
    fun showLoading() {
        loadingIndicator?.takeIf { !it.isAnimating }?.startAnimating()
    }

    fun openMobileUrl(url: String) {
        val newUrl = try {
            val host = URL(url).host

            // A host that already starts with "m." is kept, so the prefix is never doubled.
            val newHost = if (!host.startsWith("m.")) "m.$host" else host

            val converted = url.replaceFirst(host, newHost)
            Log.d(TAG, "Converted URL: $converted")
            converted

        } catch (e: Exception) {
            Log.e(TAG, "Invalid URL: $url", e)

            // An unparsable URL goes to the check unchanged.
            url
        }

        lifecycleScope.launch {
            // Prefer the mobile host when it answers, else keep the original address
            val activeUrl = withContext(Dispatchers.IO) { checkUrlActive(newUrl) } ?: url
            // Runs on the main dispatcher after the IO check, because WebView must be driven from
            // the UI thread.
            webView.loadUrl(activeUrl)
        }

    }

    /**
     * Returns an empty string for a null input or when decrypt throws, so callers never handle a
     * decryption exception.
     */
    fun decryptString(encrypted: String?): String {
        return encrypted?.let { aesEncryption.runCatching { decrypt(it) }.getOrDefault("") } ?: ""
    }

    fun showSessionExpiredDialog(callback: () -> Unit) {
        showAction(
            this,
            getString(R.string.notification),
            getString(R.string.sms_out_session),
            { callback() }
        )
    }

    /**
     * After the base handling, the VPN restarts only when isStartFromMain() holds.
     */
    override fun loadDataAfterNotification() {
        super.loadDataAfterNotification()
        if (isStartFromMain())
            restartVpn()
    }

    /**
     * On a VPN link with DnsService running, it reloads and records DNS as active. On any other
     * link it either reuses DnsService on Android P or starts DNS according to the cached start
     * flags. With no network it asks the view model to check the connection.
     */
    override fun loadDataListenerNetwork(isNetwork: Boolean, type: String) {
        super.loadDataListenerNetwork(isNetwork, type)

        if (isNetwork) {
            if (type == "VPN") {
                if (isMyServiceRunning(DnsService::class.java)) {
                    Log.d(TAG, "DNS INTERNET")

                    if (isStartFromMain())
                        webViewModel.loadUrl()

                    AppCache.setDns(true)
                }
            } else {
                Log.d(TAG, "NOT VPN")
                if (isStartFromMain()) {
                    // On Android P a running DnsService is reused: the page reloads, DNS is
                    // recorded, and runDns below is skipped.
                    if (
                        Build.VERSION.SDK_INT == Build.VERSION_CODES.P &&
                        isMyServiceRunning(DnsService::class.java)
                    ) {

                        if (isStartFromMain())
                            webViewModel.loadUrl()
                        AppCache.setDns(true)

                        return
                    }

                    // A recorded VPN start takes priority over a DNS start, and the DNS flag is
                    // cleared in that case.
                    if (AppCache.isStartVPN()) {
                        runDns(true)
                        AppCache.setDns(false)
                    } else if (AppCache.isStartDns()) {
                        runDns()
                    }
                }
            }
        } else {
            // Failures from the check are dropped so they can't escape this network callback.
            try {
                webViewModel.checkInternet()
            } catch (e: Exception) {
            }
            Log.d(TAG, "NOT INTERNET")
        }
    }

    /**
     * Asks the user to download an update. When isCancelable is false there is no Cancel button,
     * and Download dismisses the dialog without loading the site.
     */
    fun showUpdateDialog(url: String, fileName: String, isCancelable: Boolean) {
        val binding = DialogActionUpdateBinding.inflate(
            layoutInflater
        )
        val builder = AlertDialog.Builder(
            this,
            R.style.TransparentDialog
        )
        builder.setView(binding.root)
        val dialog = builder.create()
        dialog.baseDialog(true)
        binding.textProgress.setOnClickListener {
            // Downloads the update file through the system download manager
            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            (getSystemService(DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
            dialog.dismiss()
            // An optional update downloads in the background while the site opens
            if (isCancelable) openMobileUrl(currentUrl)
        }

        // Cancel and its divider appear only for optional updates.
        binding.textCancel.visibility = if (isCancelable) View.VISIBLE else View.GONE
        binding.line.visibility = if (isCancelable) View.VISIBLE else View.GONE
        binding.textCancel.setOnClickListener {
            // Remembered so that handleUrlChange skips the dialog on later URL changes.
            AppCache.setCancelUpdate(true)
            dialog.dismiss()
            openMobileUrl(currentUrl)
        }
        // Back presses and outside taps can't close it, so one of the two buttons decides the next
        // step.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Shared across instances and rewritten by handleUrlChange, so readers see the last applied
     * config.
     */
    companion object {
        var linkOpenBrowser: List<String> = ArrayList()
        var linkOpenBrowserDetail: List<String> = ArrayList()
        var linkOpenTabAgent: List<String> = ArrayList()
        var linkOpenTabDetailAgent: List<String> = ArrayList()
        var linkOpenTabNoneAgent: List<String> = ArrayList()
        var linkOpenTabDetailNoneAgent: List<String> = ArrayList()

        /**
         * Starts true so the bar shows before any config is applied.
         */
        var showBottom = true
    }

    /**
     * Landscape always hides the bar; returning to portrait shows it only when showBottom is set,
     * and otherwise leaves it as it was.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            vBottom?.visibility = View.GONE
        } else {
            if (showBottom)
                vBottom?.visibility = View.VISIBLE
        }

    }

    /**
     * Views come first, then buttons, observers and the Back handler, since the later steps use
     * the views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "onCreate: ")

        tryCatch {
            initView()
        }

        tryCatch {
            initActions()
        }

        tryCatch {
            observeViewModel()
        }

        tryCatch {
            observerOnBackPressed()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        tryCatch(MainActionLambda(this, 6))
        d(TAG, "onDestroy: WebView destroyed")
    }

    override fun onPause() {
        super.onPause()
        tryCatch {
            // Cookies are flushed to storage on every pause so they persist if the process ends in
            // the background.
            isPaused = true
            CookieManager.getInstance().flush()
        }
        tryCatch(MainActionLambda(this, 7))
    }

    override fun onResume() {
        super.onResume()
        tryCatch {
            isPaused = false
        }
        tryCatch(MainActionLambda(this, 8))
    }

}
