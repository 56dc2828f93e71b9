package app.presentation.actions

import com.ixreren.vb68.presentation.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Checks the url off the main thread, then loads the result (or the default) in the WebView
suspend fun urlCheckCoroutine(defaultUrl: String, activity: MainActivity, url: String) {
    // A null check result falls back to defaultUrl, so a page always loads.
    val finalUrl = withContext(Dispatchers.IO) { checkUrlActiveCoroutine(activity, url) } ?: defaultUrl
    // WebView calls must run on the main thread.
    withContext(Dispatchers.Main) { webViewLoadCoroutine(activity, finalUrl) }
}
