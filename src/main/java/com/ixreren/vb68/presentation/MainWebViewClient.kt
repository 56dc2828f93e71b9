/*
 * Routes navigation and resource loads of the activity's main WebView and drives its loading
 * indicator and load timing. shouldOverrideUrlLoading and onLoadResource test URLs against
 * MainActivity's top-level pattern lists, opening matches in MDialogFragment dialogs, custom tabs
 * or external apps, while other URLs load in place. Page callbacks share isDataLoaded, startTime
 * and isRestoring with MainActivity. onPageStarted records a start time only when isDataLoaded is
 * false, and onPageFinished measures from that or from MainApp's startTime, then clears
 * isDataLoaded.
 */
package com.ixreren.vb68.presentation

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.net.toUri
import com.dev.core.common.webview.handleMomoUrl
import com.dev.core.utils.i
import com.dev.core.utils.isMobileUrl
import com.ixreren.vb68.presentation.helper.logException
import com.ixreren.vb68.presentation.helper.openInCustomTab

class MainWebViewClient(
    private val activity: MainActivity
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val url = request?.url.toString()

        Log.d(activity.TAG, "shouldOverrideUrlLoading: $url")

        if (url.isEmpty()) return false

        // isRestoring is updated before any routing, so it reflects the latest attempted URL even
        // when a dialog or app takes it; it is true when isMobileUrl rejects the URL.
        activity.isRestoring = !isMobileUrl(url)

        // Unlike the dialog client, non-agent matches here always open a dialog, and nothing calls
        // clearStack because the main WebView stays in place.
        for (newTab in MainActivity.linkOpenTabAgent) {
            if (url.contains(newTab, ignoreCase = true)) {
                MDialogFragment.newInstanceUrl(url, isFakeIos = true)
                    .show(activity.supportFragmentManager, "CustomDialog212")
                return true
            }
        }

        for (newTab in MainActivity.linkOpenTabNoneAgent) {
            if (url.contains(newTab, ignoreCase = true)) {
                MDialogFragment.newInstanceUrl(url, isFakeIos = false)
                    .show(activity.supportFragmentManager, "CustomDialog22")
                return true
            }
        }

        for (preferBrowser in MainActivity.linkOpenBrowser) {
            if (url.contains(preferBrowser, ignoreCase = true)) {
                openInCustomTab(activity, url)
                return true
            }
        }

        // Fixed paths always open in a fake-iOS dialog; for example any URL containing /Loading,
        // in any letter case, matches.
        val newTabs = arrayOf(
            "Account/LoginToSupplier?supplierType",
            "/Loading",
            "chat.support.example"
        )

        if (newTabs.any { url.contains(it, ignoreCase = true) }) {
            MDialogFragment.newInstanceUrl(url, isFakeIos = true)
                .show(activity.supportFragmentManager, "CustomDialog2")
            return true
        }

        try {
            var intent: Intent? = null

            if (url.startsWith("android-app://")) {
                intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME)
                } else {
                    Intent(Intent.ACTION_VIEW, url.toUri())
                }
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
            } else if (url.startsWith("intent://")) {
                view?.goBack()
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
            } else if (url.contains(".apk") || url.contains(".mobileconfig")) {
                intent = Intent(Intent.ACTION_VIEW, url.toUri())
            } else if (url.startsWith("momo://")) {
                handleMomoUrl(url, activity)
                return true
            }

            if (intent != null) {
                activity.startActivity(intent)
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()

            // Parse errors or a missing handler are printed and passed to logException, then the
            // URL loads in the WebView through the final return false.
            logException(e)
        }

        return false
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Never load pages whose certificate could not be verified
        handler?.cancel()
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        Log.e(activity.TAG, "HTTP error: ${request?.url}")
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // startTime is only taken when isDataLoaded is false; otherwise onPageFinished measures
        // from MainApp's startTime instead.
        if (!activity.isDataLoaded)
            activity.startTime = System.currentTimeMillis()

        // show loading
        activity.showLoading()

        // show webview
        activity.webView.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        val now = System.currentTimeMillis()
        // Example: with isDataLoaded true, MainApp.startTime at 0 ms and finish at 2400 ms, this
        // logs 2400 ms; isDataLoaded is then cleared, so later loads are timed from onPageStarted.
        val elapsedMs = if (!activity.isDataLoaded) now - activity.startTime else now - (activity.application as MainApp).startTime
        Log.d(activity.TAG, "time=$elapsedMs ms")

        activity.isDataLoaded = false

        activity.hideLoading()
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        i("WebView LoadResource", url.toString())

        // Every matched branch returns without calling super and without clearing any stack; only
        // unmatched URLs are passed on to super.
        url?.let { urlOri ->
            for (preferBrowser in MainActivity.linkOpenBrowser) {
                if (urlOri.contains(preferBrowser, ignoreCase = true)) {
                    openInCustomTab(activity, urlOri)
                    return
                }
            }

            for (newTab in MainActivity.linkOpenTabAgent) {
                if (urlOri.contains(newTab, ignoreCase = true)) {
                    MDialogFragment.newInstanceUrl(urlOri, isFakeIos = true)
                        .show(activity.supportFragmentManager, "CustomDialog888")
                    return
                }
            }

            for (newTab in MainActivity.linkOpenTabNoneAgent) {
                if (urlOri.contains(newTab, ignoreCase = true)) {
                    MDialogFragment.newInstanceUrl(urlOri, isFakeIos = false)
                        .show(activity.supportFragmentManager, "CustomDialog88")
                    return
                }
            }

            // Check if URL is a Facebook link and open it in the Facebook app if available
            if (urlOri.contains("facebook.com/ExampleBrand")) {
                var intent: Intent

                try {
                    // Mirrors DialogWebViewClient.openFacebookUrl using the activity's package
                    // manager; startActivity below is outside the try, so a missing handler
                    // propagates out of this callback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        activity.packageManager.getPackageInfo(
                            "com.facebook.katana",
                            PackageManager.PackageInfoFlags.of(0)
                        )
                    } else {
                        activity.packageManager.getPackageInfo("com.facebook.katana", 0)
                    }

                    intent = Intent(Intent.ACTION_VIEW, "fb://facewebmodal/f?href=$urlOri".toUri())
                } catch (e: Exception) {
                    // If Facebook app is not installed, open the URL in a browser
                    intent = Intent(Intent.ACTION_VIEW, urlOri.toUri())

                }

                activity.startActivity(intent)

                return
            }
            else if (urlOri.toUri().host.equals("t.me", ignoreCase = true) ||
                urlOri.contains("telegram.me", ignoreCase = true) ||
                urlOri.contains("youtube.com/channel/", ignoreCase = true) ||
                urlOri.contains("youtu.be", ignoreCase = true) ||
                urlOri.contains("youtube.com/@ExampleBrand", ignoreCase = true)

            ) {
                // Telegram and YouTube links share one branch here; startActivity failures are
                // printed and logged, so this callback does not throw.
                try {
                    val intent = Intent(Intent.ACTION_VIEW, urlOri.toUri())
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()

                    logException(e)
                }

                return
            } else
                super.onLoadResource(view, urlOri)
        }

        super.onLoadResource(view, url)
    }
}
