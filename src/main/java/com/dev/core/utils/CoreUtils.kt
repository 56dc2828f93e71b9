package com.dev.core.utils

import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.u888.attachmentpicker.ui.extension.setSafeClickListener
import java.lang.reflect.ParameterizedType

fun d(tag: String?, msg: Any?) {
    Log.d(tag, msg.toString())
}

fun e(tag: String, msg: String) {
    Log.e(tag, msg)
}

fun i(tag: String, msg: String) {
    Log.i(tag, msg)
}

@Suppress("DEPRECATION")
fun Context.isMyServiceRunning(serviceClass: Class<*>): Boolean =
    (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        .getRunningServices(Int.MAX_VALUE)
        .any { it.service.className == serviceClass.name }

/**
 * True when the host starts with "m.", the form MainRepository converts the links to.
 */
fun isMobileUrl(url: String): Boolean = Uri.parse(url).host?.startsWith("m.") == true

/**
 * Parses a JSON array of strings. Empty or invalid input gives an empty list.
 */
fun String.toArrayListUsingJson(): ArrayList<String> =
    runCatching {
        Gson().fromJson<ArrayList<String>>(this, object : TypeToken<ArrayList<String>>() {}.type)
    }.getOrNull() ?: ArrayList()

private var startImageID = 0
private var startImageURL = ""

/** The splash placeholder drawable and remote image shown until the first page loads. */
val imageID: Int get() = startImageID
val imageURL: String get() = startImageURL

fun setImageID(id: Int) {
    startImageID = id
}

fun setImageURL(url: String) {
    startImageURL = url
}

@Suppress("UNCHECKED_CAST")
fun <T> Any.getClassFromGenericType(index: Int): Class<T> =
    (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[index] as Class<T>

fun View.setSafeOnClickListener(action: (View) -> Unit) = setSafeClickListener { action(this) }
