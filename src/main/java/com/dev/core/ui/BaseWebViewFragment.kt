/*
 * Hosts a WebView inside a fragment, routes each navigation it makes and passes file-chooser
 * requests to an attachment picker. setupViews either uses the WebView from the layout or attaches
 * one assigned before the view was built, then installs a WebViewClient that sends matching URLs
 * to tabs, custom tabs or other apps and a WebChromeClient that opens pop-up windows as new tabs.
 * A file-chooser request stores its callback in filePathCallback; the permission check opens the
 * picker, and onAttachmentPickingResult answers and clears that callback. The same global layout
 * listener is added to the activity's decor view in setupViews and removed in onDestroyView, and
 * onDestroyView destroys the WebView.
 */
package com.dev.core.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dev.core.R
import com.dev.core.common.MainPermission
import com.dev.core.common.loading.LoadingIndicatorView
import com.dev.core.common.webview.DownloadWebView
import com.dev.core.common.webview.handleMomoUrl
import com.dev.core.databinding.FragmentBaseWebviewBinding
import com.dev.core.utils.DataUtils
import com.dev.core.utils.d
import com.dev.core.utils.e
import com.dev.core.utils.imageID
import com.dev.core.utils.imageURL
import com.dev.core.utils.setSafeOnClickListener
import com.ixreren.vb68.presentation.helper.openInCustomTab
import com.ixreren.vb68.presentation.helper.showAction
import com.ixreren.vb68.presentation.helper.tryCatch
import com.u888.attachmentpicker.AttachmentPicker
import com.u888.attachmentpicker.ui.extension.gone
import com.u888.attachmentpicker.ui.extension.load
import java.util.Locale
import org.koin.android.ext.android.inject

abstract class BaseWebViewFragment :
    BaseCoreFragment<FragmentBaseWebviewBinding>(),
    AttachmentPicker.ResultHandler {
    private var loadingView: LoadingIndicatorView? = null
    /**
     * Holds the WebView's file-chooser callback from onShowFileChooser until
     * onAttachmentPickingResult answers it.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var layoutMain: RelativeLayout? = null
    private var layoutDetail: ConstraintLayout? = null
    private var bottomView: LinearLayout? = null
    private var imageMore: AppCompatImageView? = null
    /**
     * When set before setupViews runs, this WebView is attached to frameWebView in place of the
     * layout's own WebView.
     */
    open var webView: WebView? = null
    private var decorView: View? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * The start page: loadUrl sets it, setupViews loads it when it uses the layout's WebView, and
     * the home button reloads it.
     */
    open var url: String? = null

    private val downloadWeb: DownloadWebView by inject()
    private var showBottom = true

    /**
     * When false, shouldOverrideUrlLoading first checks the detail lists, and the back and home
     * buttons go straight to the session dialog.
     */
    open var isTab = true
    open var isCache = true
    open var isFakeIos = true

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentBaseWebviewBinding {
        return FragmentBaseWebviewBinding.inflate(inflater, container, false)
    }

    override fun setupViews() {
        binding.webView.visibility = View.VISIBLE
        layoutMain = binding.layoutMain
        layoutDetail = binding.layoutDetail
        bottomView = binding.vBottom
        showBottom = DataUtils.showBottom
        if (!showBottom) {
            bottomView?.gone()
        }
        // Only a WebView assigned before setupViews gets the download listener, the JavaScript
        // interface and the isCache and isTab settings.
        if (webView == null) {
            webView = binding.webView
            webView?.let {
                downloadWeb.setSettingsWebView(it, false, false, isFakeIos)
            }

            // A URL stored by an earlier loadUrl call, made while no WebView existed, is loaded
            // here.
            url?.let { loadUrl(it) }
        } else {
            webView?.let {
                binding.frameWebView.addView(it)
                downloadWeb.setWebViewDownloadListener(it)
                it.addJavascriptInterface(
                    DownloadWebView.WebAppInterface(
                        requireContext(),
                        object : DownloadWebView.WebAppCallback {
                            override fun onBlobDownloaded(base64Data: String?) {
                                d("DownloadWebView", "$base64Data")
                                if (base64Data?.contains("https://") == true) {
                                    downloadWeb.downloadFileWithUrl(base64Data)
                                } else {
                                    base64Data?.let { data -> downloadWeb.saveImageWithToStorage(data) }
                                }
                            }
                        }
                    ),
                    "Android"
                )
                downloadWeb.setSettingsWebView(it, isCache, isTab, isFakeIos)
            }
            // The layout's own WebView is hidden so that only the attached WebView shows.
            binding.webView.visibility = View.GONE
        }
        imageMore = binding.imageM
        // Shows the image and hides layoutDetail until onPageFinished calls hideLoading, which
        // swaps them back.
        setImage(imageURL)
        webView?.webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideLoading()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoading()
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                // Only logs; the page still loads whatever the server returned.
                e(TAG, "HTTP error: ${request?.url}")
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Cancelling aborts the load of any page whose certificate fails.
                handler?.cancel()
            }

            // Returning true keeps the WebView from loading the URL; false lets it load it. Checks
            // run in order and the first match wins: the detail lists (only when isTab is false),
            // then the general lists, then fixed schemes and patterns.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val urlLoading = request?.url.toString()
                d(TAG, "shouldOverrideUrlLoading: $urlLoading")
                // A null request gives the text "null", not an empty string, so only an empty URL
                // returns early.
                if (urlLoading.isEmpty()) return false
                // Matches here also pop this fragment, so the link replaces the current page
                // rather than stacking on it.
                if (!isTab) {
                    val urlOpenTabs = DataUtils.linkOpenTabDetailAgent
                    val result1 = urlOpenTabs.any { urlLoading.contains(it, true) }
                    if (result1) {
                        openTab(urlLoading, true)
                        popFragment()
                        return true
                    }
                    val urlOpenTabsNoneAgent = DataUtils.linkOpenTabDetailNoneAgent
                    val result2 = urlOpenTabsNoneAgent.any { urlLoading.contains(it, true) }
                    if (result2) {
                        // A none-agent match with isFakeIos false skips the browser-detail check
                        // and falls through to the general lists.
                        if (isFakeIos) {
                            openTab(urlLoading, false)
                            popFragment()
                            return true
                        }
                    } else {
                        val urlOpenBrowser = DataUtils.linkOpenBrowserDetail
                        val result = urlOpenBrowser.any { urlLoading.contains(it, true) }
                        if (result) {
                            openInCustomTab(requireActivity(), urlLoading)
                            popFragment()
                            return true
                        }
                    }
                }

                // Any exception, such as no activity for an intent, is logged and the method
                // returns false, so the WebView tries the URL itself.
                try {
                    val urlOpenTabs = DataUtils.linkOpenTabAgent
                    val result1 = urlOpenTabs.any { urlLoading.contains(it, true) }
                    if (result1) {
                        openTab(urlLoading, true)
                        return true
                    }
                    val urlOpenTabsNoneAgent = DataUtils.linkOpenTabNoneAgent
                    val result2 = urlOpenTabsNoneAgent.any { urlLoading.contains(it, true) }
                    if (result2) {
                        openTab(urlLoading, false)
                        return true
                    }
                    val urlOpenBrowser = DataUtils.linkOpenBrowser
                    val result = urlOpenBrowser.any { urlLoading.contains(it, true) }
                    if (result) {
                        openInCustomTab(requireContext(), urlLoading)
                        return true
                    }
                    if (urlLoading.startsWith("intent://")) {
                        // Going back first keeps the page that redirected to the intent from
                        // staying in the history.
                        view?.goBack()
                        startActivity(
                            restrictToBrowsable(
                                Intent.parseUri(urlLoading, Intent.URI_INTENT_SCHEME)
                            )
                        )
                        return true
                    } else if (urlLoading.startsWith("momo://")) {
                        // Returns true whether or not handleMomoUrl opens anything.
                        handleMomoUrl(urlLoading, requireContext())
                        return true
                    } else if (urlLoading.endsWith(".apk") || urlLoading.endsWith(".mobileconfig")
                    ) {
                        openExternalApp(urlLoading)
                        return true
                    } else if (urlLoading.startsWith("fb://profile")) {
                        view?.goBack()
                        openFacebookProfile(requireContext(), urlLoading)
                        return true
                    } else if (urlLoading.startsWith("android-app://")) {
                        // URI_ANDROID_APP_SCHEME parsing is used only from API 22 upward; older
                        // versions receive a plain VIEW intent with the raw URI.
                        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            restrictToBrowsable(
                                Intent.parseUri(urlLoading, Intent.URI_ANDROID_APP_SCHEME)
                            )
                        } else {
                            Intent(Intent.ACTION_VIEW, Uri.parse(urlLoading))
                        }
                        startActivity(intent)
                        return true
                    } else if (urlLoading.contains("Account/LoginToSupplier?supplierType", true) ||
                        urlLoading.contains("/Loading", true) ||
                        urlLoading.contains("secure.livechatinc", true)
                    ) {
                        openTab(urlLoading, true)
                        return true
                    } else if (Uri.parse(urlLoading).host.equals("t.me", true) ||
                        urlLoading.contains("telegram.me", true) ||
                        urlLoading.lowercase(Locale.ROOT).contains("youtube.com/channel/", true) ||
                        urlLoading.contains("youtu.be", true) ||
                        urlLoading.contains("youtube.com/", true)
                    ) {
                        // openExternalApp catches its own errors, so the fragment is popped even
                        // when no app opens the link.
                        openExternalApp(urlLoading)
                        popFragment()

                        return true
                    }
                } catch (exception: Exception) {
                    e(TAG, "Error handling URL: $urlLoading$exception")
                }

                return false
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
            }

            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                d(TAG, "onCreateWindow: ")
                tryCatch {
                    resultMsg?.let {
                        // The message carries no URL: the new window's page loads into the WebView
                        // handed back through its transport, which a new tab shows as openTab
                        // would. Returning true reports the window request as handled.
                        val tab = TabFragment().apply { isTab = false }
                        tab.webView = WebView(requireContext())
                        (it.obj as WebView.WebViewTransport).webView = tab.webView
                        it.sendToTarget()
                        pushFragment(tab)
                    }
                }
                // Returns true even when resultMsg is null or the tab fails to open.
                return true
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                return super.onJsAlert(view, url, message, result)
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: WebChromeClient.FileChooserParams
            ): Boolean {
                // The window stops taking touches while the picker is pending;
                // checkAndRequestPermissions clears the flag once permission is granted.
                tryCatch {
                    requireActivity().window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )
                }

                this@BaseWebViewFragment.filePathCallback = filePathCallback
                checkAndRequestPermissions()
                // Returning true tells the WebView that filePathCallback will be answered later by
                // onAttachmentPickingResult.
                return true
            }
        }
        layoutMain?.setBackgroundColor(Color.BLACK)
        // The loading view is sized as a square twice its radius and centred in layoutMain.
        loadingView = LoadingIndicatorView(requireContext(), 40f).apply {
            alpha = 0f
            layoutParams = RelativeLayout.LayoutParams(
                (radius * 2).toInt(),
                (radius * 2).toInt()
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }.also {
            layoutMain?.addView(it)
            // Starting only when not already animating avoids restarting a running animation;
            // showLoading uses the same check.
            it.takeUnless { it.isAnimating }?.startAnimating()
        }
        decorView = requireActivity().window.decorView
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            checkKeyboardHeight()
        }
        decorView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun setupActions() {
        binding.ivHome.setSafeOnClickListener {
            handleHomeAction()
        }
        binding.ivGoback.setSafeOnClickListener {
            handleGoBackAction()
        }
        binding.ivForward.setSafeOnClickListener {
            webView?.let { goForwardIfPossible(it) }
        }
        binding.ivRefresh.setSafeOnClickListener {
            // Moving zero steps in the history reloads the current entry.
            webView?.goBackOrForward(0)
        }
    }

    private fun goForwardIfPossible(view: WebView) {
        if (view.canGoForward()) {
            view.goForward()
        }
    }

    /**
     * With isTab true, going back when history allows it; an empty history, or isTab false, brings
     * up the dialog that closes the fragment.
     */
    private fun handleGoBackAction() {
        if (!isTab) {
            showSessionDialog()
        } else if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            showSessionDialog()
        }
    }

    /**
     * Order: back in history, else reload the start url, else the session dialog; with isTab false
     * it always shows the dialog.
     */
    private fun handleHomeAction() {
        if (!isTab) {
            showSessionDialog()
        } else if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else if (url != null) {
            webView?.loadUrl(url!!)
        } else {
            showSessionDialog()
        }
    }

    private fun hideLoading() {
        loadingView?.stopAnimating()
        imageMore?.visibility = View.GONE
        layoutDetail?.visibility = View.VISIBLE
    }

    private fun showLoading() {
        loadingView?.takeUnless { it.isAnimating }?.startAnimating()
    }

    /**
     * Clearing component and selector and adding CATEGORY_BROWSABLE means a parsed URI can only
     * reach activities that accept browsable links, not one it names outright.
     */
    private fun restrictToBrowsable(intent: Intent): Intent {
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        return intent
    }

    /**
     * Opens the URL in whichever app handles a VIEW intent; failures are only printed.
     */
    private fun openExternalApp(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openFilePicker() {
        // Lets the user pick up to 5 attachments; the result comes back through
        // onAttachmentPickingResult.
        AttachmentPicker.Creator()
            .multiPickLimit(5)
            .create()
            .show(childFragmentManager, "AttachmentPickerBottomSheet")
    }

    /**
     * The agent lists pass true here. The none-agent lists pass false.
     */
    private fun openTab(url: String, isAdTraffic: Boolean) {
        pushFragment(TabFragment.instance(url, false, isAdTraffic))
    }

    /**
     * The keyboard is taken as open when the hidden strip below the visible frame exceeds 15% of
     * the decor height. Example: height 2000 and visible bottom 1200 give 800 > 300, so the bar
     * hides; bottom 1950 gives 50, so it shows.
     */
    private fun checkKeyboardHeight() {
        if (showBottom) {
            val r = Rect()
            decorView?.getWindowVisibleDisplayFrame(r)
            val screenHeight = decorView?.height ?: return
            val keypadHeight = screenHeight - r.bottom

            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                // Keyboard is opened
                bottomView?.gone()
            } else {
                // Keyboard is closed
                bottomView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The callback runs only once permission is granted; it restores touch to the window and then
     * opens the picker.
     */
    internal fun checkAndRequestPermissions() {
        MainPermission.checkAndRequestPermissions(requireContext(), MainPermission.PERMISSION_CHAT.toList()) {
            tryCatch {
                requireActivity().window.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
            }

            openFilePicker()
        }
    }

    /**
     * Safe to call before the view exists: the URL is stored and setupViews loads it later.
     */
    fun loadUrl(url: String) {
        this.url = url
        webView?.loadUrl(url)
        showBottom = DataUtils.showBottom
    }

    /**
     * An empty pick answers null, which the WebView reads as a cancelled choice; clearing the
     * field stops a later result from reaching a stale callback.
     */
    override fun onAttachmentPickingResult(attachmentUris: Array<Uri>) {
        Log.d("attachmentUris", "${attachmentUris.size}")
        if (attachmentUris.isEmpty()) {
            filePathCallback?.onReceiveValue(null)
        } else {
            filePathCallback?.onReceiveValue(attachmentUris)
        }
        filePathCallback = null
    }

    /**
     * Landscape always hides the bottom bar; portrait restores it only when showBottom allows it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomView?.visibility = View.GONE
        } else if (showBottom) {
            bottomView?.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener sits on the activity's decor view, which outlives this fragment's view.
        decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        try {
            // Setting the field to null makes the next setupViews use the layout's WebView again;
            // any error from destroy is ignored.
            webView?.destroy()
            webView = null
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
        // Focus goes back to the WebView so keyboard input reaches the page after resuming.
        webView?.requestFocus()
    }

    /**
     * Confirming the dialog pops this fragment.
     */
    fun showSessionDialog() {
        showAction(
            requireActivity(),
            getString(R.string.notification),
            getString(R.string.sms_out_session)
        ) {
            popFragment()
        }
    }

    fun openFacebookProfile(context: Context, profile: String) {
        try {
            val facebookAppIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse(profile))
            context.startActivity(facebookAppIntent)
        } catch (e: ActivityNotFoundException) {
            try {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "https://www.facebook.com/${
                                profile.replace(
                                    "fb://profile/",
                                    ""
                                )
                            }"
                        )
                    )
                )
            } catch (e: Exception) {
                Toast.makeText(
                    context,
                    "Unable to open Facebook profile",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Called before the first page finishes so the image covers layoutDetail until hideLoading
     * swaps them.
     */
    fun setImage(imageUrl: String) {
        layoutDetail?.visibility = View.GONE
        imageMore?.load(imageUrl, imageID)
    }
}
