/*
 * Shows a WebView in a full-screen dialog with a loading screen, a bottom navigation bar and
 * download handling. The WebView either comes ready-made from newInstance, as popup windows do, or
 * is built and loaded by initView from the URL given to newInstanceUrl. initView starts with the
 * image and spinner visible and the content hidden, and hideLoading later swaps these. The
 * lifecycle callbacks forward pause, resume and state saving to the WebView. onDestroyView
 * destroys the WebView and removes the layout listener that initView registered.
 */
package com.ixreren.vb68.presentation

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.callbacks.ErrorCallback
import app.listeners.GlobalLayoutListener
import app.presentation.actions.ActionCallback
import app.presentation.actions.DialogKeyListener
import app.presentation.actions.FragmentTask
import app.presentation.actions.NavClickListener
import app.presentation.actions.DialogWebChromeClient
import com.dev.core.common.loading.LoadingIndicatorView
import com.dev.core.common.webview.DownloadWebView
import com.dev.core.utils.d
import com.dev.core.utils.i
import com.ixreren.vb68.R
import com.ixreren.vb68.databinding.FragmentMwebviewBinding
import com.ixreren.vb68.presentation.base.BaseDialogFragment
import com.ixreren.vb68.presentation.helper.showAction
import com.ixreren.vb68.presentation.helper.tryCatch
import org.koin.android.ext.android.inject

class MDialogFragment : BaseDialogFragment<FragmentMwebviewBinding>() {
    /**
     * After onDestroyView this is null, so a recreated view builds a new WebView from url, or
     * shows none if url is null.
     */
    internal var webView: WebView? = null
    private var loadingView: LoadingIndicatorView? = null
    private var imageView: AppCompatImageView? = null
    private var layoutParent: RelativeLayout? = null
    private var layoutDetail: ConstraintLayout? = null
    internal var bottomView: LinearLayout? = null
    private var isInitialized = false
    private var url: String? = null
    private val tag = "MDialogFragment"
    internal val dialogTag get() = tag
    /**
     * Passed to setSettingsWebView only when initView builds the WebView from url. newInstanceUrl
     * defaults it to false, which overrides this true.
     */
    internal var isFakeIos: Boolean = true
    internal val downloadWebLazy: Lazy<DownloadWebView> = inject()
    internal var createdAt = System.currentTimeMillis()
    /**
     * Replaced in onCreate by MainActivity.showBottom, and decides whether the bottom bar may
     * appear.
     */
    internal var showBottom: Boolean = true

    // Runs the stack cleanup guarded by tryCatch, reporting errors under this fragment's tag
    internal fun clearStack() {
        tryCatch(FragmentTask(this, 1), tag, ErrorCallback(this, 15))
    }

    internal fun hideLoading() {
        // Ends the loading screen: the image hides, the content shows, and the bottom bar follows
        // showBottom.
        loadingView?.stopAnimating()
        imageView?.visibility = View.GONE
        layoutDetail?.visibility = View.VISIBLE
        bottomView?.visibility = if (showBottom) View.VISIBLE else View.GONE
    }

    internal fun showLoading() {
        // If loadingView is null the comparison is false, so nothing starts; an indicator that is
        // already animating is left alone.
        if (loadingView?.isAnimating == false) {
            loadingView?.startAnimating()
        }
    }

    fun showConfirmDialog(onConfirm: () -> Unit) {
        showAction(
            requireActivity(),
            getString(R.string.notification),
            getString(R.string.sms_out_session),
            ActionCallback(onConfirm)
        )
    }

    override fun initAction() {
        super.initAction()
        binding.ivForward.setOnClickListener(NavClickListener(this, NavClickListener.ButtonType.FORWARD))
        binding.ivGoback.setOnClickListener(NavClickListener(this, NavClickListener.ButtonType.GOBACK))
        binding.ivRefresh.setOnClickListener(NavClickListener(this, NavClickListener.ButtonType.REFRESH))
        binding.ivHome.setOnClickListener(NavClickListener(this, NavClickListener.ButtonType.HOME))
    }

    override fun initObserver() {
        super.initObserver()
        i(tag, "initObserver")
    }

    override fun initView(state: Bundle?) {
        super.initView(state)

        layoutDetail = binding.layoutDetail
        imageView = binding.imageM
        layoutParent = binding.layoutParent
        bottomView = binding.vBottom

        // Starts in the loading state, with the image shown and the content hidden until
        // hideLoading runs.
        imageView?.visibility = View.VISIBLE

        layoutDetail?.visibility = View.GONE

        bottomView?.visibility = if (showBottom) View.VISIBLE else View.GONE

        layoutParent?.setBackgroundColor(Color.BLACK)

        loadingView = LoadingIndicatorView(
            requireContext(), 40F
        ).apply {
            // The indicator starts fully transparent, is sized to a square twice its radius on
            // each side, and is centered in layoutParent.
            this.alpha = 0f

            layoutParams = RelativeLayout.LayoutParams(
                (this.radius * 2).toInt(), (this.radius * 2).toInt()
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }

        layoutParent?.addView(loadingView)
        if (loadingView?.isAnimating == false) {
            loadingView?.startAnimating()
        }

        // With no WebView yet, one is built and loaded only when url is set; if both are null, no
        // page is added.
        if (webView == null) {
            if (url != null) {
                webView = WebView(requireActivity())
                downloadWebLazy.value.setSettingsWebView(webView!!,
                    isCache = false,
                    isTab = false,
                    isFakeIos = isFakeIos)
                webView!!.loadUrl(url!!)
            }
        } else {
            downloadWebLazy.value.setWebViewDownloadListener(webView!!)
            // A supplied WebView gets the download listener and a JavaScript interface that pages
            // see under the name Android.
            webView!!.addJavascriptInterface(DownloadWebView.WebAppInterface(requireContext(), object : DownloadWebView.WebAppCallback {
                override fun onBlobDownloaded(base64Data: String?) {
                    d("DownloadWebView", base64Data.toString())
                    if (base64Data != null && base64Data.contains("https://")) {
                        downloadWebLazy.value.downloadFileWithUrl(base64Data)
                        return
                    }

                    base64Data?.let { downloadWebLazy.value.saveImageWithToStorage(it) }
                }
            }), "Android")
        }

        // Whichever WebView exists is placed in the layout and given this dialog's chrome and page
        // clients, replacing the plain WebViewClient set by FragmentWebChromeClient.
        if (webView != null) {
            binding.webView.addView(webView)
            webView?.webChromeClient = DialogWebChromeClient(this)
            webView?.webViewClient = DialogWebViewClient(this)
        }

        if (state != null) {
            webView?.restoreState(state)
        }

        // The listener reference is kept so that onDestroyView can remove it from the same
        // decorView.
        decorView = requireActivity().window.decorView
        val globalLayoutListener =
            GlobalLayoutListener(this, GlobalLayoutListener.Type.BOTTOM_NAV)
        layoutListener = globalLayoutListener
        decorView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?
    ): FragmentMwebviewBinding = FragmentMwebviewBinding.inflate(inflater, container, false)

    internal var decorView: View? = null
    private var layoutListener: GlobalLayoutListener? = null
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape always hides the bottom bar. Portrait shows it only when showBottom is true
        // and otherwise leaves it as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape mode
            i(tag, "ORIENTATION_LANDSCAPE")
            bottomView?.visibility = View.GONE
            return
        }

        i(tag, "ORIENTATION_PORTRAIT")

        if (showBottom) {
            bottomView?.visibility = View.VISIBLE
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copied from MainActivity.showBottom each time the fragment is created, overriding the
        // default of true.
        showBottom = MainActivity.showBottom
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnKeyListener(DialogKeyListener(this))
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is removed first, then the WebView is destroyed and dropped; any exception
        // thrown while destroying is caught and not acted on.
        decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        //remove cac webview
        try {
            webView?.destroy()
            webView = null
        } catch (e: Exception) {
        }

    }

    override fun onPause() {
        super.onPause()
        // Forwards the fragment's pause to the WebView; onResume forwards the resume and also
        // requests focus for it.
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
        webView?.requestFocus()
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        webView?.saveState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to fill the screen with a transparent background, done in
        // onStart when the window exists.
        dialog?.window?.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun onViewRestored(state: Bundle?) {
        super.onViewRestored(state)
        // Restores the WebView's saved page and history when a saved bundle is present.
        if (state != null) {
            webView?.restoreState(state)
        }
    }

    companion object {
        fun newInstance(webView: WebView): MDialogFragment {
            return MDialogFragment().apply {
                // The WebView is kept as it is, and url stays null, so initView takes the
                // supplied-WebView branch.
                this.webView = webView
            }
        }

        fun newInstanceUrl(url: String, isFakeIos: Boolean = false): MDialogFragment {
            return MDialogFragment().apply {
                // url makes initView build and load a new WebView, and isFakeIos applies to that
                // build.
                this.isFakeIos = isFakeIos
                webView = null
                this.url = url
            }
        }
    }
}
