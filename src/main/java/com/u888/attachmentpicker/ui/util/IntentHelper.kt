/*
 * Builds and starts the intent that opens this app's page in the system settings.
 */
package com.u888.attachmentpicker.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object IntentHelper {
    /**
     * Opens this app's details screen in the system Settings.
     */
    fun launchAppDetailsSettings(context: Context) {
        // NEW_TASK lets the call work from a non-Activity context, such as the application
        // context.
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
