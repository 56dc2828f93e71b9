/*
 * Handles navigation, loading and error callbacks for a WebView hosted in an MDialogFragment. Both
 * shouldOverrideUrlLoading and onLoadResource test each URL against MainActivity's detail pattern
 * lists in a fixed order, then against special schemes and social links. Matches go to a new
 * dialog, a custom tab or an external app, and most branches then call clearStack on the current
 * fragment. onPageStarted and onPageFinished bracket each load with the fragment's loading
 * indicator and a timing log built from its createdAt field.
 */
package com.ixreren.vb68.presentation

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.net.toUri
import com.dev.core.common.webview.handleMomoUrl
import com.dev.core.utils.d
import com.ixreren.vb68.presentation.helper.openInCustomTab

/**
 * Every callback reads the owning fragment for its tag, isFakeIos flag, fragment manager and
 * context, so it must stay attached while the WebView runs; requireActivity and requireContext
 * throw otherwise.
 */
class DialogWebViewClient(private val fragment: MDialogFragment) : WebViewClient() {

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        // HTTP errors are only logged; the page keeps loading and nothing is shown to the user.
        Log.e(fragment.dialogTag, "HTTP error: ${request?.url}")
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Never load pages whose certificate could not be verified
        handler?.cancel()
    }

    /**
     * Routes URLs loaded in the web view to dialogs, custom tabs or external apps.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        val url = request?.url.toString()
        Log.d(fragment.dialogTag, "shouldOverrideUrlLoading: $url")

        if (url.isEmpty()) return false

        // Checks run in priority order and the first match wins: agent patterns, non-agent
        // patterns, browser patterns, /Loading pages, then schemes and social hosts. Any exception
        // while routing is logged and false is returned, so the WebView loads the URL itself.
        try {
            for (newTabDetail in MainActivity.linkOpenTabDetailAgent) {
                if (url.contains(newTabDetail, ignoreCase = true)) {
                    // A match opens a fresh dialog with isFakeIos set; clearStack runs after the
                    // new dialog is queued, and returning true keeps this WebView from loading the
                    // URL.
                    MDialogFragment.newInstanceUrl(url, isFakeIos = true)
                        .show(fragment.parentFragmentManager, "CustomDialog555")

                    fragment.clearStack()

                    return true
                }
            }

            for (newTabDetail in MainActivity.linkOpenTabDetailNoneAgent) {
                if (url.contains(newTabDetail, ignoreCase = true)) {
                    // Non-agent patterns only switch a fake-iOS dialog to a plain one; in a dialog
                    // already opened with isFakeIos false, returning false lets this same WebView
                    // load the URL instead of opening another dialog of the same kind.
                    if (fragment.isFakeIos) {
                        MDialogFragment.newInstanceUrl(url, isFakeIos = false)
                            .show(fragment.parentFragmentManager, "CustomDialog55")

                        fragment.clearStack()

                        return true
                    }
                    return false
                }
            }

            for (preferBrowser in MainActivity.linkOpenBrowserDetail) {
                if (url.contains(preferBrowser, ignoreCase = true)) {
                    // Browser patterns open in a custom tab on the hosting activity rather than
                    // inside any dialog.
                    openInCustomTab(fragment.requireActivity(), url)

                    fragment.clearStack()

                    return true
                }
            }

            // Open loading pages in a new dialog
            if (url.contains("/Loading", ignoreCase = true)) {
                MDialogFragment.newInstanceUrl(url, isFakeIos = true)
                    .show(fragment.parentFragmentManager, "CustomDialog5")

                fragment.clearStack()

                return true
            }

            if (url.startsWith("android-app://")) {
                // URI_ANDROID_APP_SCHEME parsing needs API 22 or later; earlier versions fall back
                // to a plain VIEW intent built from the raw URL.
                val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME)
                } else {
                    Intent(Intent.ACTION_VIEW, url.toUri())
                }
                // CATEGORY_BROWSABLE plus cleared component and selector limit the intent to
                // activities that accept browsable links, not an explicit target named inside the
                // URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                fragment.startActivity(intent)

                return true
            } else if (url.startsWith("intent://")) {
                // goBack runs before parsing, so the WebView moves back even if parseUri or
                // startActivity then throws into the catch below.
                view?.goBack()

                val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                fragment.startActivity(intent)

                return true
            } else if (url.endsWith(".apk") or url.endsWith(".mobileconfig")) {
                val intent = Intent(Intent.ACTION_VIEW, url.toUri())
                fragment.startActivity(intent)
                return true
            } else if (url.startsWith("momo://")) {
                handleMomoUrl(url, fragment.requireContext())
                return true
            } else if (url.contains("facebook.com/ExampleBrand")) {
                openFacebookUrl(url)

                fragment.clearStack()

                return true
            } else if (url.toUri().host.equals("t.me", ignoreCase = true) ||
                url.contains("telegram.me", ignoreCase = true)
            ) {
                // Telegram matches on an exact t.me host or on telegram.me anywhere in the URL,
                // and opens through a plain VIEW intent.
                openExternalUrl(url)

                fragment.clearStack()

                return true
            } else if (url.lowercase().contains("youtube.com/channel/", ignoreCase = true)
                || url.contains("youtu.be", ignoreCase = true)
                || url.contains("youtube.com/@ExampleBrand", ignoreCase = true)
            ) {
                // Channel paths, youtu.be short links and the brand's @ handle all leave the
                // dialog through an external VIEW intent.
                openExternalUrl(url)

                fragment.clearStack()

                return true
            }

            // Anything unmatched, such as an ordinary https page, returns false so this WebView
            // loads it normally.
            return false
        } catch (e: Exception) {
            Log.e(fragment.dialogTag, "Error handling URL: $url", e)
        }

        return false
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // createdAt is reset on every page start, and onPageFinished subtracts it to log the load
        // time.
        fragment.createdAt = System.currentTimeMillis()

        fragment.showLoading()
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        // Called for every subresource, so matches here also catch URLs fetched by scripts or
        // frames that never pass through shouldOverrideUrlLoading; the order differs, with browser
        // patterns checked first.
        d(fragment.dialogTag, "onLoadResource: $url")

        url?.let { urlOri ->
            for (preferBrowser in MainActivity.linkOpenBrowserDetail) {
                if (urlOri.contains(preferBrowser, ignoreCase = true)) {
                    openInCustomTab(fragment.requireActivity(), urlOri)

                    fragment.clearStack()

                    super.onLoadResource(view, urlOri)
                    return
                }
            }

            for (newTabDetail in MainActivity.linkOpenTabDetailAgent) {
                if (urlOri.contains(newTabDetail, ignoreCase = true)) {
                    MDialogFragment.newInstanceUrl(urlOri, isFakeIos = true)
                        .show(fragment.parentFragmentManager, "CustomDialog555")

                    fragment.clearStack()

                    super.onLoadResource(view, urlOri)
                    return
                }
            }

            for (newTabDetail in MainActivity.linkOpenTabDetailNoneAgent) {
                if (urlOri.contains(newTabDetail, ignoreCase = true)) {
                    // In a dialog whose isFakeIos is false a non-agent match only forwards to
                    // super, so the resource loads normally.
                    if (fragment.isFakeIos) {
                        d("onLoadResource", "onLoadResource newt ab: $urlOri")

                        MDialogFragment.newInstanceUrl(urlOri, isFakeIos = false)
                            .show(fragment.parentFragmentManager, "CustomDialog55")

                        fragment.clearStack()
                    }

                    super.onLoadResource(view, urlOri)
                    return
                }
            }

            // Handle momo scheme in Resource
            if (urlOri.startsWith("momo://")) {
                // Unlike the early-return branches above, these branches fall through to the final
                // super call after handing the URL off.
                handleMomoUrl(urlOri, fragment.requireContext())
                fragment.clearStack()
            }
            else if (urlOri.contains("facebook.com/ExampleBrand")) {
                openFacebookUrl(urlOri)

                fragment.clearStack()
            } else if (urlOri.toUri().host.equals("t.me", ignoreCase = true) ||
                urlOri.contains("telegram.me", ignoreCase = true)
            ) {
                openExternalUrl(urlOri)

                fragment.clearStack()
            }
            else if (urlOri.contains("youtube.com/channel/", ignoreCase = true)
                || urlOri.contains("youtu.be", ignoreCase = true)
                || urlOri.contains("youtube.com/@ExampleBrand", ignoreCase = true)
            ) {
                openExternalUrl(urlOri)

                fragment.clearStack()
            } else {
                super.onLoadResource(view, urlOri)
            }
        }

        super.onLoadResource(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        val now = System.currentTimeMillis()

        // Elapsed time is measured from onPageStarted; for example, start at 1000 ms and finish at
        // 1850 ms logs time=850 ms.
        val elapsed = now - fragment.createdAt
        Log.d(fragment.dialogTag, "time=$elapsed ms")

        fragment.hideLoading()
    }

    /**
     * Opens the URL in the Facebook app when it is installed, otherwise in a browser.
     */
    fun openFacebookUrl(url: String) {
        var intent: Intent

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // getPackageInfo throws when the Facebook app is not installed, which sends
                // control to the browser fallback; API 33 and later use the PackageInfoFlags
                // overload.
                fragment.requireContext().packageManager.getPackageInfo(
                    "com.facebook.katana",
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                fragment.requireContext().packageManager.getPackageInfo("com.facebook.katana", 0)
            }

            intent =
                Intent(Intent.ACTION_VIEW, "fb://facewebmodal/f?href=$url".toUri())
        } catch (e: Exception) {
            // If Facebook app is not installed, open the URL in a browser
            intent = Intent(Intent.ACTION_VIEW, url.toUri())
        }

        // startActivity sits outside the try, so a missing handler for either intent propagates to
        // the caller; in shouldOverrideUrlLoading that lands in its catch.
        fragment.startActivity(intent)
    }

    fun openExternalUrl(url: String) {
        try {
            // Failures such as no app handling the URL are printed and ignored, so callers still
            // reach their clearStack call.
            val intent =
                Intent(Intent.ACTION_VIEW, url.toUri())

            fragment.startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
