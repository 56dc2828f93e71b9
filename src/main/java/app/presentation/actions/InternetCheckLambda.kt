/*
 * Connectivity callback: when disconnected it shows a no-internet notice whose action,
 * MainActionLambda kind 1, calls the web view model's checkInternet.
 */
package app.presentation.actions

import com.ixreren.vb68.R
import com.ixreren.vb68.presentation.MainActivity
import com.ixreren.vb68.presentation.helper.showAction

class InternetCheckLambda(private val activity: MainActivity) : (Boolean) -> Unit {
    override fun invoke(isConnected: Boolean) { if (!isConnected) showAction(activity, activity.getString(R.string.notification), activity.getString(R.string.sms_no_internet), MainActionLambda(activity, 1)) }
}
