/*
 * Switches to Dispatchers.Main and runs appLoadUrlCoroutine there, so the fragment load happens on
 * the main thread whatever the caller's dispatcher.
 */
package app.presentation.actions

import com.ixreren.vb68.presentation.MainAppActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun launchLoadUrlCoroutine(url: String, activity: MainAppActivity) {
    withContext(Dispatchers.Main) { appLoadUrlCoroutine(activity, url) }
}
