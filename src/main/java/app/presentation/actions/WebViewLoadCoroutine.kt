/*
 * Stores url as currentUrl before loading it, so later reloads of currentUrl reuse it.
 */
package app.presentation.actions

import com.ixreren.vb68.presentation.MainActivity

fun webViewLoadCoroutine(activity: MainActivity, url: String) { activity.currentUrl = url; activity.webView.loadUrl(url) }
