/*
 * View helpers for the picker screens: visibility, Glide image loading, size-ready callbacks,
 * debounced clicks, snackbars, grid spacing and WebView setup. All of them are stateless except
 * setSafeClickListener and doOnSizeReady, which keep their state inside the listener they install.
 */
package com.u888.attachmentpicker.ui.extension

import android.annotation.SuppressLint
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar

/**
 * Milliseconds, compared against SystemClock.elapsedRealtime, which is unaffected by wall-clock
 * changes.
 */
private const val SAFE_CLICK_INTERVAL = 500L

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun ImageView.load(uri: Uri) {
    Glide.with(this).load(uri).into(this)
}

fun ImageView.load(@DrawableRes resId: Int) {
    Glide.with(this).load(resId).into(this)
}

/**
 * The placeholder stays while the url loads and also when it fails.
 */
fun ImageView.load(url: String, @DrawableRes placeholder: Int) {
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder).into(this)
}

/**
 * Runs action once, as soon as the view has a non-zero width and height.
 */
fun View.doOnSizeReady(action: () -> Unit) {
    // Already laid out: run now, on the calling thread, and install nothing.
    if (width > 0 && height > 0) {
        action()
        return
    }
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (width > 0 && height > 0) {
                // Removing the listener before calling action limits it to one run, even if action
                // triggers another layout. A view that never gets a size keeps the listener
                // registered.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                action()
            }
        }
    })
}

fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
}

/**
 * Clicks that come within SAFE_CLICK_INTERVAL of the last accepted one are dropped.
 */
fun View.setSafeClickListener(action: () -> Unit) {
    // Captured per call, so each listener gets its own timer.
    var lastClickTime: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // Example: clicks at 1000, 1300 and 1550 ms run at 1000, are dropped at 1300 (300 is under
        // 500) and run at 1550; dropped clicks do not move the timer.
        if (lastClickTime.let { it == null || now - it >= SAFE_CLICK_INTERVAL }) {
            lastClickTime = now
            action()
        }
    }
}

fun View.showSnackMsg(@StringRes message: Int) {
    Snackbar.make(this, message, Snackbar.LENGTH_SHORT).show()
}

/**
 * first is the format string and second its arguments, in order.
 */
fun View.showMessageWithFormat(message: Pair<Int, List<Any>>) {
    // The spread passes the list as separate format arguments; too few for the placeholders makes
    // getString throw.
    Snackbar.make(this, context.getString(message.first, *message.second.toTypedArray()), Snackbar.LENGTH_SHORT).show()
}

/**
 * Puts half the spacing on every side of each cell, so neighbours end up spacingPx apart.
 */
fun RecyclerView.addGridItemSpacingDecoration(spacingPx: Int) {
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Integer halves: with 10, each cell gets 5 per side, so neighbours are 10 apart and
            // the outer edges 5; with 7, each side gets 3 and neighbours are 6 apart.
            outRect.set(spacingPx / 2, spacingPx / 2, spacingPx / 2, spacingPx / 2)
        }
    })
}

/**
 * Settings for previewing a local file or the Google Docs viewer inside the app.
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.apply() {
    settings.javaScriptEnabled = true
    settings.allowFileAccess = true
    // Overview mode with a wide viewport fits the page width to the view, and pinch zoom stays
    // available with the on-screen buttons hidden.
    settings.loadWithOverviewMode = true
    settings.useWideViewPort = true
    settings.builtInZoomControls = true
    settings.displayZoomControls = false
    // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
    // another app.
    webViewClient = WebViewClient()
}
