/*
 * Forwards url to MainActivity.checkUrlActive and returns that call's result unchanged.
 */
package app.presentation.actions

import com.ixreren.vb68.presentation.MainActivity

suspend fun checkUrlActiveCoroutine(activity: MainActivity, url: String) = activity.checkUrlActive(url)
