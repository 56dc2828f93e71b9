/*
 * Top-level helpers for the presentation layer. They build two-button confirmation dialogs from
 * DialogActionUpdateBinding and wrap actions in tryCatch, which passes caught exceptions to e and
 * to Crashlytics. They also open URLs in Custom Tabs, set system-bar behaviour on AlertDialog
 * windows, and inflate an activity's ViewBinding by reflection.
 */
package com.ixreren.vb68.presentation.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsets
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import appearance.applyInsetsAppearance
import com.dev.core.utils.e
import com.dev.core.utils.getClassFromGenericType
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixreren.vb68.R
import com.ixreren.vb68.databinding.DialogActionUpdateBinding

/**
 * onConfirm runs before dismiss, while the overload below dismisses first. The dialog cannot be
 * cancelled by back or an outside touch, so only the two buttons close it. Any exception is
 * swallowed and no dialog appears.
 */
fun showAction(
    context: Activity,
    title: String,
    body: String,
    onConfirm: () -> Unit
) {
    try {
        val binding = DialogActionUpdateBinding.inflate(context.layoutInflater)
        val builder = AlertDialog.Builder(context, R.style.TransparentDialog)
        builder.setView(binding.root)

        val dialog: AlertDialog = builder.create()
        dialog.baseDialog(isHideNavigation = true)

        binding.titleT.text = title
        binding.contentT.text = body
        binding.textProgress.setOnClickListener {
            onConfirm()
            dialog.dismiss()
        }

        binding.textCancel.visibility = View.VISIBLE
        binding.line.visibility = View.VISIBLE
        binding.textCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.setCancelable(false)
        dialog.show()
    } catch (_: Exception) {
    }
}

/**
 * A call with four arguments resolves to the overload above, because Kotlin prefers the candidate
 * that fills no default. This overload is reached only when cancel is passed, and a null cancel
 * makes that button only dismiss.
 */
fun showAction(
    context: Activity,
    title: String,
    body: String,
    onConfirm: () -> Unit,
    cancel: (() -> Unit)? = {},
) {
    try {
        val binding = DialogActionUpdateBinding.inflate(context.layoutInflater)
        val builder = AlertDialog.Builder(context, R.style.TransparentDialog)
        builder.setView(binding.root)

        val dialog: AlertDialog = builder.create()
        dialog.baseDialog(isHideNavigation = true)

        binding.titleT.text = title
        binding.contentT.text = body
        // Here the dialog is dismissed before onConfirm runs, the reverse of the overload above.
        binding.textProgress.setOnClickListener {
            dialog.dismiss()
            onConfirm()
        }

        binding.textCancel.visibility = View.VISIBLE
        binding.line.visibility = View.VISIBLE
        binding.textCancel.setOnClickListener {
            dialog.dismiss()
            cancel?.invoke()
        }

        dialog.setCancelable(false)
        dialog.show()
    } catch (_: Exception) {
    }
}

fun tryCatch(
    action: () -> Unit,
    className: String = "EVENT_EXCEPTION",
    event: ((Exception) -> Unit)? = null
) {
    try {
        action()
    } catch (ex: Exception) {
        val error = ex.message.toString()
        event?.invoke(ex)
        e(className, error)
        logException(ex)
    }
}

/**
 * Single-argument calls choose this overload and get the same defaults as the full version.
 */
fun tryCatch(action: () -> Unit) = tryCatch(action, "EVENT_EXCEPTION", null)

fun logException(e: Exception) {
    try {
        FirebaseCrashlytics.getInstance().recordException(e)
    } catch (ex: Exception) {
        e("CRASHLYTICS_ERROR", "Failed to record exception to Crashlytics: ${ex.message}")
    }
}

fun openInCustomTab(context: Context?, url: String) {
    val customTabsIntent = CustomTabsIntent.Builder().apply {
        setColorScheme(CustomTabsIntent.COLOR_SCHEME_DARK)
        // A null context throws NullPointerException here, before anything is launched.
        setToolbarColor(ContextCompat.getColor(context!!, R.color.color_default))
        setShowTitle(false)
        setUrlBarHidingEnabled(true)
        setStartAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out)
        setExitAnimations(context, android.R.anim.fade_in, android.R.anim.fade_out)
    }.build().apply {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if(context !is Activity)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    customTabsIntent.launchUrl(context!!, Uri.parse(url))
}

fun AlertDialog.baseDialog(isHideNavigation: Boolean = false) {
    window?.apply {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // return@apply leaves only the apply block, so on API 30 and up nothing changes when
            // the controller is missing.
            val insetController = decorView.windowInsetsController ?: return@apply
            if (isHideNavigation) {
                insetController.hide(WindowInsets.Type.navigationBars())
            }
            insetController.applyInsetsAppearance()
        } else {
            // Below API 30 the systemUiVisibility flags lay content out edge to edge and use
            // sticky immersive mode. The navigation bar itself is hidden only when
            // isHideNavigation is true.
            var insets = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            if (isHideNavigation) insets = insets or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            decorView.systemUiVisibility = insets
        }
    }
}

fun <VB : ViewBinding> AppCompatActivity.reflectViewBinding(): VB {
    val type = getClassFromGenericType<VB>(0)
    // Generated binding classes expose a static inflate(LayoutInflater), so invoke takes null as
    // its receiver. A missing method throws NoSuchMethodException, and the cast to VB is
    // unchecked.
    val method = type.getMethod("inflate", LayoutInflater::class.java)
    return method.invoke(null, layoutInflater) as VB
}
