/*
 * Records url on the activity, then loads it in the main fragment.
 */
package app.presentation.actions

import com.ixreren.vb68.presentation.MainAppActivity

fun appLoadUrlCoroutine(activity: MainAppActivity, url: String) {
    activity.url = url
    activity.mainFragment.loadUrl(url)
}
