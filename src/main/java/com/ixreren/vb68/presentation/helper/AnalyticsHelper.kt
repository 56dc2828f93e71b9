/*
 * Keeps one FirebaseAnalytics instance and sends exception and screen events through it. listen
 * must run first. Until it does, logExceptionToFirebase does nothing, and the three tracking
 * methods skip logEvent and call e instead.
 */
package com.ixreren.vb68.presentation.helper

import android.content.Context
import android.os.Bundle
import com.dev.core.utils.d
import com.dev.core.utils.e
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsHelper {

    /**
     * This is null until listen is called, and each later call to listen replaces it.
     */
    private var analytics: FirebaseAnalytics? = null
    fun listen(context: Context) {
        analytics = FirebaseAnalytics.getInstance(context)
    }

    fun logExceptionToFirebase(exception: Exception, className: String, functionName: String) {
        val params = Bundle().apply {
            putString("item_name", "Exception")
            // exception.message may be null, and then this key is stored with a null value.
            putString("error_message", exception.message)
            putString("stack_trace", exception.stackTraceToString())
            putString("class_name", className)
            putString("function_name", functionName)
        }

        analytics?.logEvent("exception_error", params)
    }

    fun trackScreen(
        screenName: String = "ParentActivity",
        screenClass: String = "ParentActivity"
    ) {
        // When analytics is null, the run block is skipped and the elvis branch calls e.
        analytics?.run {
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("screen_class", screenClass)
                putString("ALL_LINK_ERROR_ANDROID", screenClass)
            }
            logEvent("screen_view", params)
            d("FirebaseAnalytics", "ALL LINK ERROR: $screenName, class: $screenClass")
        } ?: e(
            "FirebaseAnalytics",
            "Failed to track screen: FirebaseAnalytics not initialized."
        )
    }

    fun trackScreenLog(
        screenName: String = "ParentActivity",
        screenClass: String = "ParentActivity",
        event: String = "ParentActivity"
    ) {
        analytics?.run {
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("screen_class", screenClass)
                // The caller's event string becomes a parameter key, not the event name, with
                // screenClass as its value. For example, event "checkout" with screenClass "Cart"
                // adds checkout=Cart, and the event is still screen_view.
                putString(event, screenClass)
            }
            logEvent("screen_view", params)
            d("FirebaseAnalytics", "ALL LINK ERROR: $screenName, class: $screenClass")
        } ?: e(
            "FirebaseAnalytics",
            "Failed to track screen: FirebaseAnalytics not initialized."
        )
    }

    fun trackScreenMain(
        screenName: String = "ParentActivity",
        screenClass: String = "ParentActivity"
    ) {
        analytics?.run {
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("screen_class", screenClass)
            }

            // Unlike the other two tracking methods, this one logs under the event name
            // ACCESS_APP, with only the two screen parameters.
            logEvent("ACCESS_APP", params)
            d("FirebaseAnalytics", "Screen tracked: $screenName, class: $screenClass")
        } ?: e(
            "FirebaseAnalytics",
            "Failed to track screen: FirebaseAnalytics not initialized."
        )
    }

}
